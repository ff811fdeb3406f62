/*
 * Simple XML mapping for an RSS document: the root rss element must contain a channel. The
 * channel's title, link and description come from child-element text, and its repeated item
 * elements map to RSSItem. strict = false skips elements that are not mapped.
 */
package cz.syrerio.app.service.model.rss;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "rss", strict = false)
public class RSSFeed {

    @Element(name = "channel")
    public Channel channel;

    public static class Channel {
        @Path("title")
        @Text(required = false)
        public String title;

        @Path("link")
        @Text(required = false)
        public String link = "";

        @Path("description")
        @Text(required = false)
        public String description;

        @ElementList(inline = true, name = "item", required = false)
        public ArrayList<RSSItem> rssItems;
    }

}

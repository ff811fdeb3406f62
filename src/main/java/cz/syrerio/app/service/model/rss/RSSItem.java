/*
 * Simple XML mapping for one RSS item: title, link and description come from child-element text,
 * while optional content, image, group and enclosure elements map to the nested classes. strict =
 * false skips elements that are not mapped here.
 */
package cz.syrerio.app.service.model.rss;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "item", strict = false)
public class RSSItem {

    @Path("title")
    @Text(required = false)
    public String title;

    @Path("link")
    @Text(required = false)
    public String link;

    @Path("description")
    @Text(required = false)
    public String description;

    @Element(name = "content", required = false)
    public Content content;

    @Element(name = "image", required = false)
    public Image image;

    @Element(name = "group", required = false)
    public Group group;

    @Element(name = "enclosure", required = false)
    public Enclosure enclosure;

    /**
     * Reads a content element's address from its url attribute into url, or from the text of a url
     * child element into mediaUrl, so both forms parse.
     */
    public static class Content {

        @Attribute(name = "url", required = false)
        public String url;

        @Path("url")
        @Text(required = false)
        public String mediaUrl;
    }

    public static class Group {

        /**
         * inline = true means the content elements repeat directly inside group, with no wrapping
         * list element.
         */
        @ElementList(inline = true, name = "content", required = false)
        public ArrayList<Content> contents;
    }

    public static class Image {
        @Element(name = "link", required = false)
        public String link;

        @Element(name = "url", required = false)
        public String url;

        @Element(name = "title", required = false)
        public String title;
    }

    public static class Enclosure {
        @Attribute(name = "url", required = false)
        public String url;
    }
}

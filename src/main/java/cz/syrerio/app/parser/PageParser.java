/*
 * Renders a page's section contents into one themed HTML document. parse walks the list in order
 * and turns Text, Image and Video elements into HTML through the three hooks, logging and skipping
 * any other type. Image markup uses a padding and corner radius computed once in the constructor.
 * Connectivity is checked at render time: leading iframes in text and all videos are replaced by
 * the shared offline message when the device is offline. The constructor needs the SyrerioApp
 * instance to exist already.
 */
package cz.syrerio.app.parser;

import android.content.Context;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.parser.base.SectionParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.DimensionsUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class PageParser extends SectionParser {

    private final Context mContext;

    private final int mImagePaddingTop;
    private final int mImagePaddingBottom;
    private final int mImageRadius;

    public PageParser(Theme theme, ArrayList<SectionContent> sectionContents) {
        super(theme, sectionContents);

        // No context is passed in, so the application context is used; it serves the dimension
        // lookups and, later, the connectivity checks and the offline text.
        this.mContext = SyrerioApp.getInstance().getApplicationContext();

        // Both paddings are 2 dp, converted to pixels once per parser rather than on every image.
        this.mImagePaddingTop = DimensionsUtils.pxFromDp(mContext, 2);
        this.mImagePaddingBottom = DimensionsUtils.pxFromDp(mContext, 2);
        // getDimension returns pixels as a float; the cast drops the fraction.
        this.mImageRadius = (int) mContext.getResources().getDimension(R.dimen.image_radius);
    }

    @Override
    public String parse() {
        StringBuilder content = new StringBuilder();
        for (SectionContent sectionContent : getSectionContents()) {
            if (sectionContent instanceof Text) {
                content.append(getTextContent(sectionContent));
            } else if (sectionContent instanceof Image) {
                content.append(getImageContent(sectionContent));
            } else if (sectionContent instanceof Video) {
                content.append(getVideoContent(sectionContent));
            } else {
                Timber.e("Unknown Section content: %s", sectionContent);
            }
        }

        return getStartHtml() + content + getEndHtml();
    }

    @Override
    protected String getTextContent(SectionContent sectionContent) {
        String content = sectionContent.getContent() != null ? sectionContent.getContent() : "";
        // Only text that starts with an iframe, bare or inside a paragraph, is swapped while
        // offline. For example, "<p><iframe src=...>" becomes the offline message, while
        // "<p>Intro</p><iframe ...>" is kept unchanged.
        return !ConnectivityUtils.isOnline(mContext) && (content.startsWith("<p><iframe") || content.startsWith("<iframe")) ? getOfflineContentErrorText(mContext) : content;
    }

    @Override
    protected String getImageContent(SectionContent sectionContent) {
        // The content holds the image URL; without one the entry renders as nothing.
        if (sectionContent.getContent() == null) {
            return "";
        }

        String clickableLinkStart;
        String clickableLinkEnd;
        // Three cases. With no link and not clickable, the image sits in a dummy "#" anchor. With
        // a link, it is wrapped in an anchor to that link whatever the clickable flag says.
        // Clickable without a link leaves the bare image.
        if (!sectionContent.getClickable() && sectionContent.getLink() == null) {
            clickableLinkStart = "<a href='#'>";
            clickableLinkEnd = "</a>";
        } else if (sectionContent.getLink() != null) {
            clickableLinkStart = "<a href='" + sectionContent.getLink() + "'>";
            clickableLinkEnd = "</a>";
        } else {
            clickableLinkStart = "";
            clickableLinkEnd = "";
        }
        // Width is a percentage of the page, so a width of 50 gives "width:50%", and the image is
        // centred by the auto margins.
        return clickableLinkStart
                + "<img style='display: block; margin: 0 auto; width:" + sectionContent.getWidth() + "%; padding-top:" + mImagePaddingTop + "px; padding-bottom:" + mImagePaddingBottom + "px; border-radius:" + mImageRadius + "px;' src='" + sectionContent.getContent() + "' />"
                + clickableLinkEnd;
    }

    @Override
    protected String getVideoContent(SectionContent sectionContent) {
        if (sectionContent.getContent() == null) {
            return "";
        }

        if (ConnectivityUtils.isOnline(mContext)) {
            return "<iframe style='display: block; margin: 0 auto; padding-top: 7px; padding-bottom: 7px' width='" + sectionContent.getWidth() + "%' height='220' src='https://www.youtube.com/embed/" + sectionContent.getContent() + "' frameborder='0' allow='autoplay; encrypted-media'></iframe>";
        }

        return getOfflineContentErrorText(mContext);
    }
}

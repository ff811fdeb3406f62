/*
 * Renders a list of section contents into one HTML document that keeps only text blocks. parse
 * concatenates the content of each Text element in list order between the theme's start and end
 * HTML from BaseParser, and logs any other content type instead of rendering it. The image and
 * video hooks return null because this parse never calls them.
 */
package cz.syrerio.app.parser;

import cz.syrerio.app.parser.base.SectionParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;

import java.util.ArrayList;

import timber.log.Timber;

public class ArticlesTextParser extends SectionParser {

    public ArticlesTextParser(Theme theme, ArrayList<SectionContent> sectionContents) {
        super(theme, sectionContents);
    }

    @Override
    public String parse() {
        StringBuilder elements = new StringBuilder();
        for (SectionContent element : getSectionContents()) {
            if (element instanceof Text) {
                elements.append(getTextContent(element));
            } else {
                Timber.e("Unknown Section content: %s", element);
            }
        }

        return getStartHtml() + elements + getEndHtml();
    }

    @Override
    protected String getTextContent(SectionContent sectionContent) {
        // A null body becomes an empty string, so parse never appends the literal text "null".
        return sectionContent.getContent() != null ? sectionContent.getContent() : "";
    }

    @Override
    protected String getImageContent(SectionContent sectionContent) {
        return null;
    }

    @Override
    protected String getVideoContent(SectionContent sectionContent) {
        return null;
    }
}

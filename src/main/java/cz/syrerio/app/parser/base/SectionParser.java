/*
 * Extends BaseParser with an ordered list of section contents and three rendering hooks, for text,
 * image and video entries. Subclass parse methods walk the list and call the matching hook for
 * each entry. The list is kept as the caller's reference, so changes made to it before parse are
 * seen.
 */
package cz.syrerio.app.parser.base;

import cz.syrerio.app.parser.IParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.SectionContent;

import java.util.ArrayList;

public abstract class SectionParser extends BaseParser implements IParser {

    private final ArrayList<SectionContent> mSectionContents;

    protected SectionParser(Theme theme, ArrayList<SectionContent> sectionContents) {
        super(theme);
        this.mSectionContents = sectionContents;
    }

    protected ArrayList<SectionContent> getSectionContents() {
        return mSectionContents;
    }

    protected abstract String getTextContent(SectionContent sectionContent);

    protected abstract String getImageContent(SectionContent sectionContent);

    protected abstract String getVideoContent(SectionContent sectionContent);
}

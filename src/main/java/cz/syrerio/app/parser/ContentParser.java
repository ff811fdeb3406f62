/*
 * Wraps one ready-made HTML fragment in the themed document shell from BaseParser, with a null
 * fragment rendered as an empty body.
 */
package cz.syrerio.app.parser;

import cz.syrerio.app.parser.base.BaseParser;
import cz.syrerio.app.service.model.Theme;

public class ContentParser extends BaseParser {

    private String mContent;

    public ContentParser(Theme theme, String content) {
        super(theme);

        mContent = content;
    }

    @Override
    public String parse() {
        mContent = mContent == null ? "" : mContent;
        return getStartHtml() + mContent + getEndHtml();
    }
}

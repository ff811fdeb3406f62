/*
 * Common base of the HTML parsers: it holds the Theme and builds the document shell that each
 * subclass's parse puts its body between. getStartHtml writes the theme's CSS plus a rule forcing
 * tables to full width, and colours the body from the theme; getEndHtml closes the document.
 */
package cz.syrerio.app.parser.base;

import android.content.Context;

import androidx.annotation.NonNull;

import cz.syrerio.app.parser.IParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.URLUtils;

public abstract class BaseParser implements IParser {

    private final Theme mTheme;

    protected BaseParser(Theme theme) {
        this.mTheme = theme;
    }

    @NonNull
    protected Theme getTheme() {
        return mTheme;
    }

    @NonNull
    protected String getStartHtml() {
        // Null and empty CSS both become "". The table rule is appended after the theme CSS, so
        // its !important wins over any table width the theme sets.
        String css = getTheme().getCss() != null && !getTheme().getCss().equals("") ? getTheme().getCss() : "";
        css += " table { width: 100% !important; }";
        return "<html><head><style>" + css + "</style></head><body style='background-color: " + getTheme().getContentColor() + "; color: " + getTheme().getContentTextColor() + ";'>";
    }

    @NonNull
    protected String getEndHtml() {
        return "</body></html>";
    }

    /**
     * Subclasses get the shared offline message through this method instead of calling URLUtils
     * themselves.
     */
    protected String getOfflineContentErrorText(Context context) {
        return URLUtils.getOfflineContentErrorText(context);
    }

}

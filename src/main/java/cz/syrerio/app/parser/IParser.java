package cz.syrerio.app.parser;

/**
 * Turns content into the HTML shown in a WebView.
 */
public interface IParser {

    /**
     * Returns the whole HTML document.
     */
    String parse();
}

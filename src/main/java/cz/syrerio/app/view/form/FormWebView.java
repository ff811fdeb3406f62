/*
 * Form element that displays HTML content in a WebView instead of collecting input. getFormText is
 * empty, isEmpty is always false, and reset does nothing. setContent stores the content as the
 * element's name and passes it to setWebView. setWebView runs the content through ContentParser
 * with the theme and loads the result, using the app's files directory as the base URL.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.webkit.WebView;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;

public class FormWebView extends BaseFormFrameLayoutView {

    // Properties

    private Theme mTheme;

    private WebView mWebView;

    private String mName;

    // Constructors

    public FormWebView(Context context) {
        // With no theme, setContent only acts on null content by hiding the WebView; non-null
        // content is not loaded.
        super(context, false);
        init(context);
    }

    public FormWebView(Context context, Theme theme) {
        super(context, false);
        this.mTheme = theme;
        init(context);
    }

    // UI

    private void init(Context context) {
        inflate(context, R.layout.form_webview, this);
        setPadding(
            (int) getResources().getDimension(R.dimen.form_webview_padding_start),
            (int) getResources().getDimension(R.dimen.form_webview_padding_top),
            (int) getResources().getDimension(R.dimen.form_webview_padding_end),
            (int) getResources().getDimension(R.dimen.form_webview_padding_bottom)
        );
        mWebView = findViewById(R.id.form_webview);
    }

    // Overrides

    @Override
    public String getFormText() {
        return "";
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void reset() {
    }

    // Methods

    public void setContent(String content) {
        this.mName = content;
        setWebView(mWebView, content);
    }

    private void setWebView(WebView webView, String content) {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Null content hides the WebView with GONE, so it takes no space in the layout.
        if (content == null) {
            webView.setVisibility(GONE);
        } else if (mTheme != null) {
            String parsedContent = new ContentParser(mTheme, content).parse();
            // The base URL lets relative paths in the parsed HTML resolve to the app's files
            // directory, which setAllowFileAccess permits; without a context the base is null.
            String basePath = getContext() != null ? "file://" + getContext().getFilesDir().getAbsolutePath() + "/" : null;
            webView.loadDataWithBaseURL(basePath, parsedContent, "text/html", "utf-8", "");
        }
    }
}

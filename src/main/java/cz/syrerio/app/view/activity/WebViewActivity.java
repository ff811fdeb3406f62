package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.syrerio.app.view.activity.base.BaseActivity;

/**
 * Shows one web page inside the app; when told so, it asks before going back out of it.
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_STATUS_BAR_COLOR = "status_bar_color";
    public static final String EXTRA_SHOW_DIALOG_ON_BACK = "show_dialog_on_back";
    public static final String EXTRA_DIALOG_ON_BACK_TITLE = "dialog_on_back_title";
    public static final String EXTRA_DIALOG_ON_BACK_TEXT = "dialog_on_back_text";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open in this same view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        // The colour is set only when the extra is present, so the default 0 is never applied.
        if (getIntent().hasExtra(EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(getIntent().getIntExtra(EXTRA_STATUS_BAR_COLOR, 0));
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Goes back in the page history first; leaving the screen asks first when show_dialog_on_back
     * is set.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (getIntent().getBooleanExtra(EXTRA_SHOW_DIALOG_ON_BACK, false)) {
            // Null title or text when those extras are absent. The screen closes only through the
            // dialog's button, not by the back press itself.
            showAlertDialog(getIntent().getStringExtra(EXTRA_DIALOG_ON_BACK_TITLE),
                    getIntent().getStringExtra(EXTRA_DIALOG_ON_BACK_TEXT), true, true)
                    .setOnButtonClickListener(message -> finish());
        } else {
            // Neither page history nor a dialog applies, so the normal back handling closes the
            // screen.
            super.onBackPressed();
        }
    }
}

package cz.syrerio.app.view.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose HTML5 videos can go fullscreen through {@link VideoEnabledWebChromeClient}.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * Only the layout-inflation constructor exists, so the view cannot be built from code with a
     * Context alone.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Hosts a section's web page in a video-capable WebView and adds several features around it: the
 * section's CSS is injected, PDFs are opened or downloaded, login popups become an overlay or
 * start a Facebook login, and an offline screenshot can be shown. setWebView wires the clients and
 * loads the start URL. The WebViewClient callbacks share mErrorCode and mPageFinished to decide
 * when the web view and the cached image are visible. When the offline link finishes loading,
 * saveWebPage stores a screenshot in files/web-cache, and a host-lookup failure on that same link
 * shows it. A PDF download waits in mDownloadRequest until storage permission is granted, and
 * Facebook results return through onActivityResult.
 */
package cz.syrerio.app.view.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.webview.VideoEnabledWebChromeClient;
import cz.syrerio.app.view.view.webview.VideoEnabledWebView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import timber.log.Timber;

public class LinkFragment extends BaseFragment {

    /**
     * Marks the storage permission request so onRequestPermissionsResult can tell its result apart
     * and pass other codes to super.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    /**
     * Subdirectory of the files directory holding page screenshots, named by getCachedUrlFileName
     * plus ".jpg".
     */
    private static final String WEB_CACHE_DIR = "web-cache";

    private VideoEnabledWebView mWebView = null;
    private WebView mLoginWebView = null;
    /**
     * Shows a saved screenshot of the offline link when its host cannot be resolved, and is hidden
     * again after any load that finishes without an error.
     */
    private ImageView mWebviewImageCache = null;
    /**
     * Stays null until a Facebook login link opens a window, so onActivityResult forwards nothing
     * before then.
     */
    private CallbackManager mCallbackManager;
    /**
     * Replaces "__CODE__" in both the section link and the offline link. When it is null, both
     * links are used unchanged.
     */
    private String mCode;
    /**
     * Holds the latest PDF request so it can still be enqueued after the permission dialog
     * returns. A newer download replaces it.
     */
    private DownloadManager.Request mDownloadRequest = null;
    /**
     * Stays 0 while there is no error, and only ERROR_HOST_LOOKUP is ever stored here.
     * onPageStarted resets it for every load except the data: pages this fragment loads itself.
     */
    private int mErrorCode = 0;
    /**
     * Is false from the start of a load until onPageFinished. While it is false,
     * onPageCommitVisible keeps the half-built page hidden.
     */
    private boolean mPageFinished = false;

    public static LinkFragment newInstance(final Section section, final Theme theme, final String code) {
        // initFragment stores the section and theme. The code is added to the same argument
        // bundle, and it is lost if no bundle exists.
        final LinkFragment fragment = (LinkFragment) initFragment(new LinkFragment(), section, theme);
        if (fragment.getArguments() != null) {
            fragment.getArguments().putString(ARG_CODE, code);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCode = getArguments().getString(ARG_CODE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_link, container, false);
        setHeader(rootView);
        WebView.enableSlowWholeDocumentDraw();

        mWebviewImageCache = rootView.findViewById(R.id.webview_image_cache);

        setWebView(rootView, rootView.findViewById(R.id.link_content), rootView.findViewById(R.id.link_webview));
        return rootView;
    }

    @Override
    protected int getContentResId() {
        return R.id.link_content;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        if (mCallbackManager != null) {
            // Passes the result to the Facebook login flow first, so the callback registered in
            // onCreateWindow receives it.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The section's offline link with the code put in, as the link is loaded.
     */
    private String getOfflineLink() {
        String offlineLink = getSection().getOfflineLink();
        // For example, with code 42 a link ending in "/__CODE__" becomes one ending in "/42". That
        // must equal the URL later seen in onPageFinished or onReceivedError for the offline
        // handling to apply.
        return mCode == null || offlineLink == null ? offlineLink : offlineLink.replace("__CODE__", mCode);
    }

    /**
     * Returns true when the WebView consumed the back step, so the caller handles back itself only
     * when there is no page history.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void setWebView(final View rootView, final FrameLayout webViewContainer, final VideoEnabledWebView webView) {
        mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // URLs ending in ".pdf" go to an external viewer. Other responses with the PDF MIME type
        // are downloaded to the public Downloads folder. Every other download is ignored.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (url.endsWith(".pdf")) {
                final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(Uri.parse(url), mimeType);
                // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivity(pdfIntent);
                } catch (final ActivityNotFoundException e) {
                    if (getContext() != null) {
                        Toasty.info(getContext(), getString(R.string.no_app_intent)).show();
                    }
                }
            } else if (mimeType.equals("application/pdf")) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                // guessFileName may choose another extension, so ".pdf" is added. For example,
                // "report" becomes "report.pdf".
                if (!fileName.endsWith(".pdf")) {
                    fileName += ".pdf";
                }

                mDownloadRequest = new DownloadManager.Request(Uri.parse(url));
                mDownloadRequest.setMimeType(mimeType);
                // Sends the WebView's cookies and user agent so the download runs with the same
                // session as the page that offered it.
                String cookies = CookieManager.getInstance().getCookie(url);
                mDownloadRequest.addRequestHeader("cookie", cookies);
                mDownloadRequest.addRequestHeader("User-Agent", userAgent);
                mDownloadRequest.setDescription(getString(R.string.downloading_file));
                mDownloadRequest.setTitle(fileName);
                mDownloadRequest.allowScanningByMediaScanner();
                // The system notification is hidden. downloadFile shows a toast instead.
                mDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                // If permission is missing, the request stays in mDownloadRequest and is enqueued
                // by onRequestPermissionsResult once the user grants it.
                if (requestExternalStoragePermissions()) {
                    downloadFile(mDownloadRequest);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                mPageFinished = false;
                // A new load clears the offline error; the blank or error page that onReceivedError
                // loads (a data: URL) keeps it, so the offline view stays.
                if (!URLUtil.isDataUrl(url)) {
                    mErrorCode = 0;
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageCommitVisible(final WebView view, final String url) {
                // If the content becomes visible before loading has finished, the view is hidden
                // so the user does not see the page unstyled. onPageFinished shows it again.
                if (!mPageFinished) {
                    view.setVisibility(View.INVISIBLE);
                }
                // CSS is injected here and again when the page finishes, so styles apply before
                // the page is revealed. Each call appends one more style element.
                injectCss(view);
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                injectCss(view);

                view.setVisibility(View.VISIBLE);
                mPageFinished = true;

                // After a host-lookup error the blank data page also finishes, so the cached
                // screenshot stays visible on top of it.
                if (mErrorCode == 0) {
                    mWebviewImageCache.setVisibility(View.INVISIBLE);
                }

                if (getOfflineLink() != null && getOfflineLink().equals(url)) {
                    // Only the offline link is captured, and saveWebPage captures it a second
                    // later.
                    saveWebPage(view, url);
                }

                if (getSection().getLoggedInLink() != null) {
                    final String loggedInCookie = URLUtils.getCookie(url, "loggedIn");
                    // Only a "loggedIn" cookie with value "1" is stored as logged in. Any other
                    // value or a missing cookie clears the flag, and the next setWebView reads the
                    // flag to choose between the logged-in link and the normal link.
                    if (loggedInCookie != null && loggedInCookie.equals("1")) {
                        SharedPreferencesManager.getInstance(getContext()).setWebLoggedIn(loggedInCookie);
                    } else {
                        SharedPreferencesManager.getInstance(getContext()).setWebLoggedIn(null);
                    }
                }
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.setVisibility(View.VISIBLE);
                // Only failures to resolve the host (no network) are handled. Other errors leave
                // the WebView's own error page.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    mErrorCode = errorCode;
                    if (getOfflineLink() != null && getOfflineLink().equals(failingUrl)) {
                        // The offline link gets a blank page with its saved screenshot on top. The
                        // file name is built the same way as in saveWebPage, so both methods must
                        // keep using getCachedUrlFileName.
                        mWebView.loadData("", "text/html; charset=UTF-8", null);

                        final String fileName = getCachedUrlFileName(failingUrl);
                        final File imgFile = new File(requireContext().getFilesDir(), WEB_CACHE_DIR + "/" + fileName + ".jpg");
                        Picasso.get().load(imgFile).into(mWebviewImageCache);
                        mWebviewImageCache.setVisibility(View.VISIBLE);
                    } else {
                        // Any other failing URL gets the offline error HTML, and the screenshot
                        // stays hidden.
                        mWebView.loadData(URLUtils.getOfflineContentErrorText(requireContext()), "text/html; charset=UTF-8", null);
                        mWebviewImageCache.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // When the main page navigates to one of the theme's login URLs, any login overlay
                // is closed and released. The overlay has its own plain WebViewClient, so its own
                // navigation never reaches this method.
                if (getTheme().getLoginUrls() != null && getTheme().getLoginUrls().contains(url) && mLoginWebView != null) {
                    mLoginWebView.setVisibility(View.GONE);
                    webViewContainer.removeView(mLoginWebView);
                    mLoginWebView = null;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        final View contentView = rootView.findViewById(R.id.webview_content);
        // Fullscreen video uses the activity's container when there is one, and otherwise the
        // fallback layout inside this fragment.
        ViewGroup videoLayout = getActivity() != null ? getActivity().findViewById(R.id.fullscreen_video) : null;

        if (videoLayout == null) {
            videoLayout = rootView.findViewById(R.id.webview_video_fallback);
        }

        final VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(contentView, videoLayout, null, mWebView) {
            @Override
            public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
                // Which popup handling applies depends on the theme. Facebook login URLs take
                // priority over login URLs, and with neither, a popup opened from a link loads in
                // the same view.
                if (getTheme().getFbLoginUrls() != null) {
                    final WebView.HitTestResult result = view.getHitTestResult();

                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        final String data = result.getExtra();
                        // The tapped link is matched against every entry in the list, while index
                        // 1 is used as the prefix of the URL that receives the token.
                        if (data != null && getTheme().getFbLoginUrls().contains(data)) {
                            mCallbackManager = CallbackManager.Factory.create();
                            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(final LoginResult loginResult) {
                                    if (loginResult != null) {
                                        final String token = loginResult.getAccessToken().getToken();
                                        // For example, for the list [loginLink, responsePrefix]
                                        // the view loads responsePrefix followed by the access
                                        // token. With a single entry there is no prefix, and an
                                        // error toast is shown.
                                        if (getTheme().getFbLoginUrls().size() > 1) {
                                            final String responseUrl = getTheme().getFbLoginUrls().get(1);
                                            view.loadUrl(responseUrl + token);
                                        } else {
                                            Toasty.info(requireContext(), getString(R.string.general_error)).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(final FacebookException e) {
                                    Timber.e(e);
                                    Toasty.info(requireContext(), getString(R.string.general_error)).show();
                                }
                            });

                            // The Facebook login screen returns through onActivityResult, which
                            // passes the result to mCallbackManager.
                            LoginManager.getInstance().logInWithReadPermissions(LinkFragment.this, Collections.singletonList("email"));
                        }
                    }
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                } else if (getTheme().getLoginUrls() != null) {
                    // A popup opened while an overlay is shown replaces it.
                    if (mLoginWebView != null) {
                        webViewContainer.removeView(mLoginWebView);
                    }
                    // The overlay fills the container above the main view. Handing it to the
                    // WebViewTransport and sending the message loads the popup's content into it,
                    // and returning true reports that the window was created.
                    mLoginWebView = new WebView(getContext());
                    mLoginWebView.setVerticalScrollBarEnabled(false);
                    mLoginWebView.setHorizontalScrollBarEnabled(false);
                    mLoginWebView.setWebViewClient(new WebViewClient());
                    mLoginWebView.getSettings().setJavaScriptEnabled(true);
                    mLoginWebView.getSettings().setSavePassword(false);
                    mLoginWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    webViewContainer.addView(mLoginWebView);
                    final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(mLoginWebView);
                    resultMsg.sendToTarget();
                    return true;
                } else {
                    final WebView.HitTestResult result = view.getHitTestResult();

                    // Only anchor taps can be followed here, because their URL is in the hit-test
                    // extra. Other window requests, such as script-opened windows, go straight to
                    // super.
                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        final String data = result.getExtra();
                        if (data != null) {
                            view.loadUrl(data);
                        }
                    }
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
            }
        };

        webChromeClient.setOnToggledFullscreen(fullscreen -> {
            if (getActivity() != null) {
                final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // While video is fullscreen, the screen follows the sensor, hides the status bar
                // and stays on. Leaving fullscreen locks portrait and clears both flags.
                if (fullscreen) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        mWebView.setWebChromeClient(webChromeClient);

        String url = null;
        // With no code the link is used as given. With a code and a null link, url stays null.
        if (mCode == null) {
            url = getSection().getLink();
        } else if (getSection().getLink() != null) {
            url = getSection().getLink().replace("__CODE__", mCode);
        }

        // The logged-in link is used only when the section has one and the stored web login flag
        // is set.
        if (getSection().getLoggedInLink() != null) {
            final boolean isLoggedIn = SharedPreferencesManager.getInstance(getContext()).isLoggedInWeb();
            if (isLoggedIn) {
                mWebView.loadUrl(getSection().getLoggedInLink());
            } else {
                mWebView.loadUrl(url);
            }
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void injectCss(final WebView view) {
        if (getSection().getCss() != null) {
            String css = getSection().getCss();
            // CR, LF and tabs are removed, and backslashes and single quotes escaped, because the
            // CSS is placed inside a single-quoted JavaScript string literal.
            css = css.replaceAll("([\\r\\n\\t])", "").replace("\\", "\\\\").replace("'", "\\'");
            // Besides adding the style, the script removes target="_blank" from every link. Those
            // links then open in this view instead of going through onCreateWindow.
            view.evaluateJavascript("var style = document.createElement('style'); style.innerHTML = '" +
                    css + "'; document.head.appendChild(style);" +
                    "var links = document.links, i, length;\n" +
                    "\n" +
                    "for (i = 0, length = links.length; i < length; i++) {\n" +
                    "    links[i].target == '_blank' && links[i].removeAttribute('target');\n" +
                    "}", null);
        }
    }

    private void downloadFile(final DownloadManager.Request downloadRequest) {
        if (getContext() != null) {
            // getSystemService can return null. In that case the error is only logged, and the
            // request stays in mDownloadRequest.
            final DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                downloadManager.enqueue(downloadRequest);
                Toasty.info(getContext(), getString(R.string.downloading_file)).show();
            } else {
                Timber.e("DownloadManager is null");
            }
        }
    }

    /**
     * Returns true only if permission is already granted. Otherwise it starts the system prompt
     * and returns false, and the answer arrives in onRequestPermissionsResult. Without a context
     * it returns false and asks nothing.
     */
    private boolean requestExternalStoragePermissions() {
        if (getContext() != null) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
        return false;
    }

    private String getCachedUrlFileName(final String url) {
        // Colons are dropped, slashes become dashes and dots become underscores. For example,
        // "ab:c/d.e" becomes "abc-d_e".
        return url.replace(":", "").replace("/", "-").replace(".", "_");
    }

    private void saveWebPage(final WebView webView, final String url) {
        // The one-second wait gives the page time to draw before it is captured, on the UI thread
        // that draws the WebView.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // mErrorCode is checked so an error page is never saved over a good screenshot; the next
            // load clears it (onPageStarted).
            if (URLUtils.isURLValid(url) && webView != null && webView.getHeight() > 0 && webView.getWidth() > 0 && mErrorCode == 0) {
                // The bitmap is as large as the view, at 4 bytes per pixel. A 1080×1920 view takes
                // 8,294,400 bytes.
                final Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas bitmapCanvas = new Canvas(bitmap);
                webView.draw(bitmapCanvas);

                try {
                    final File dir = new File(requireContext().getFilesDir(), WEB_CACHE_DIR);
                    if (!dir.exists()) {
                        // Creates one directory level under the files directory. If creation
                        // fails, the FileOutputStream below throws, and the exception is logged.
                        dir.mkdir();
                    }

                    final FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + getCachedUrlFileName(url) + ".jpg");
                    // Stored as a JPEG at quality 100 under the ".jpg" name that onReceivedError
                    // reads back.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (final Exception e) {
                    Timber.e(e);
                }
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // If granted, the stored request is enqueued. If refused or dismissed with empty
            // results, a toast explains that storage permission is needed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mDownloadRequest != null) {
                    downloadFile(mDownloadRequest);
                } else {
                    Timber.e("Download request is null");
                }
            } else if (getContext() != null) {
                Toasty.info(getContext(), getString(R.string.no_external_storage_permission)).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

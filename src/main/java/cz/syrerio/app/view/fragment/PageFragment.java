/*
 * Shows a section as one HTML page in a WebView. onCreateView sets the header, the scroll lock and
 * the progress tint, then setWebView merges the section's texts, images and videos by order,
 * renders them with PageParser and loads the HTML against the app files directory. A WebViewClient
 * sends every link to a custom tab and toggles the progress bar. An optional touch listener turns
 * short taps into image-detail launches, or into href requests that mHandler answers by routing
 * internal links to MainActivity. Video fullscreen goes through a VideoEnabledWebChromeClient when
 * the host activity provides a fullscreen container.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.LockableNestedScrollView;
import cz.syrerio.app.view.view.webview.VideoEnabledWebChromeClient;
import cz.syrerio.app.view.view.webview.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.Comparator;

public class PageFragment extends BaseFragment {

    /**
     * Compared with the section's getHideImages value; when the two are equal, setWebView installs
     * no touch listener, so taps open neither image details nor internal links.
     */
    private final static int BLOCK_WEB_VIEW_LISTENER = 10;

    private ProgressBar mProgress;

    /**
     * Set to false as soon as one image tap launches the detail activity, and reset in onResume,
     * so repeated taps before the new activity covers this one start it only once.
     */
    private boolean mCanOpenImageDetail = true;

    /**
     * Touch position at ACTION_DOWN, kept across events so that ACTION_UP can measure how far the
     * finger moved.
     */
    private float startX;
    private float startY;

    /**
     * Shared between onPageStarted and onPageFinished; the delayed progress task reads it and
     * skips showing the bar if the page has already finished.
     */
    private boolean mLoadingFinished = false;

    public static PageFragment newInstance(Section section, Theme theme) {
        return (PageFragment) initFragment(new PageFragment(), section, theme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the image detail screen enables the next image tap again.
        mCanOpenImageDetail = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);

        setHeader(view);

        LockableNestedScrollView pageScroll = view.findViewById(R.id.page_scroll);
        // A section flagged with lock scroll gets a scroll view that does not scroll.
        pageScroll.setScrollingEnabled(!getSection().getLockScroll());

        mProgress = view.findViewById(R.id.progress);
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getContentTextColor())));

        VideoEnabledWebView webView = view.findViewById(R.id.page_webview);
        setWebView(view, webView);

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.page_content;
    }

    private void setWebView(View view, VideoEnabledWebView webView) {
        // These settings are applied before loadDataWithBaseURL so that they take effect for the
        // first load.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);

        if (getSection().getHideImages() != BLOCK_WEB_VIEW_LISTENER) {
            setWebViewListener(webView);
        }
        setWebViewClient(view, webView);

        // PageParser turns the theme and the ordered content list into one HTML string.
        String content = new PageParser(getTheme(), getSectionContents(getSection())).parse();
        String baseUrl = getContext() != null ? ("file://" + getContext().getFilesDir().getAbsolutePath() + "/") : null;

        webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", "");
    }

    // Texts, images and videos of the section, sorted by their order
    private ArrayList<SectionContent> getSectionContents(Section section) {
        ArrayList<SectionContent> sectionContents = new ArrayList<>();
        sectionContents.addAll(section.getTexts());
        sectionContents.addAll(PageHelper.getImagesWithoutThumbnail(section.getImages()));
        sectionContents.addAll(section.getVideos());
        // List.sort is stable, so items with equal order keep the text, image, video sequence in
        // which they were added.
        sectionContents.sort(Comparator.comparingInt(SectionContent::getOrder));

        return sectionContents;
    }

    private void setWebViewListener(WebView webView) {
        // Returns false for every event except a qualifying anchor tap, so the WebView still
        // scrolls and handles touches normally.
        webView.setOnTouchListener((View v, MotionEvent event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    // Only a tap whose end lies within touch slop of its start counts; drags and
                    // scrolls fall through untouched.
                    if (isAClick(startX, endX, startY, endY)) {

                        WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

                        // An image tap opens the full-screen detail, using the image URL from the
                        // hit test.
                        if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            if (mCanOpenImageDetail) {
                                mCanOpenImageDetail = false;
                                startImageDetailActivity(hr.getExtra());
                            }
                        }

                        if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                                hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            // The WebView answers asynchronously by posting this message to
                            // mHandler, with the link in its url data.
                            webView.requestFocusNodeHref(mHandler.obtainMessage());

                            // When the link holds both square brackets, the up event is consumed,
                            // so the WebView does not act on the tap itself; other links go on to
                            // shouldOverrideUrlLoading.
                            if (hr.getExtra() != null &&
                                    hr.getExtra().contains("[") &&
                                    hr.getExtra().contains("]")) {
                                return true;
                            }
                        }
                    }
                    break;
            }
            return false;
        });
    }

    private void setWebViewClient(View view, VideoEnabledWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While the fragment is attached, every navigation is cancelled by returning true;
                // valid URLs open in a custom tab tinted with the header color, and invalid ones
                // are dropped.
                if (getContext() != null) {
                    String validUrl = URLUtils.getValidUrl(url);
                    if (validUrl != null) {
                        CustomTabs.openUrl(getContext(), validUrl, ColorUtils.parseColor(getTheme().getHeaderColor()));
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                mLoadingFinished = false;

                // Delay progress bar by 250ms to prevent showing quickly if load is fast,
                // prevents flashing of progress bar
                new Handler().postDelayed(() -> {
                    if (!mLoadingFinished) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mLoadingFinished = true;
                // INVISIBLE keeps the bar's space in the layout, so the page does not shift when
                // loading ends.
                mProgress.setVisibility(View.INVISIBLE);
            }
        });

        // The chrome client swaps the page container for the activity's fullscreen_video container
        // while a video plays; without that container, no chrome client is set.
        View nonFullscreenContent = view.findViewById(R.id.webview_content);
        ViewGroup fullscreenContent = null;
        if (getActivity() != null) {
            fullscreenContent = getActivity().findViewById(R.id.fullscreen_video);
        }

        if (fullscreenContent != null) {
            VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(
                    nonFullscreenContent, fullscreenContent, null, webView);
            webChromeClient.setOnToggledFullscreen(fullscreen -> {
                if (getActivity() == null) {
                    return;
                }
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // Entering fullscreen frees rotation, hides the status bar and keeps the screen
                // awake; leaving fullscreen locks portrait and clears both flags.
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

            });
            webView.setWebChromeClient(webChromeClient);
        }
    }

    /**
     * Treats the gesture as a click when it moved no more than the scaled touch slop on either
     * axis; with a slop of 24 px, a move of 10 px by 30 px counts as a drag.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        float scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return !(differenceX > scaledTouchSlop || differenceY > scaledTouchSlop);
    }

    /**
     * Passes the theme and the image URL as extras, and replaces the default transition with a
     * fade.
     */
    private void startImageDetailActivity(String url) {
        Intent intent = new Intent(getContext(), ImageDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("image", url);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Receives the reply to requestFocusNodeHref; only internal links, with a MainActivity host,
     * are acted on, and everything else is ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String url = (String) message.getData().get("url");
            String internalLink = PageHelper.getInternalLink(url);
            if (internalLink == null || getActivity() == null || !(getActivity() instanceof MainActivity)) {
                return;
            }

            if (internalLink.contains("photo_reporter")) {
                // Deep link for Photo report action
                ((MainActivity) getActivity()).openActionFromLink("photo_reporter");
            } else {
                // The pair holds a first id and an optional second one; a missing second becomes
                // -1 in the search call, and a missing first means no redirect happens.
                Pair<Integer, Integer> ref = PageHelper.getRedirectFromInternalLink(internalLink);
                if (ref.first != null) {
                    if (ref.second != null) {
                        ((MainActivity) getActivity()).onSearch(ref.first, ref.second, null, true);
                    } else {
                        ((MainActivity) getActivity()).onSearch(ref.first, -1, null, true);
                    }
                }
            }
        }
    };
}

package cz.syrerio.app.view.view.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a web page's fullscreen HTML5 video in a given container and hides the
 * normal content meanwhile.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters or leaves fullscreen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mNonVideoView;
    private final ViewGroup mVideoView;
    private final View mLoadingView;

    /**
     * Non-null exactly while a video is fullscreen. It is set and cleared together with
     * mCustomViewCallback.
     */
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * @param nonVideoView view hidden while a video is fullscreen
     * @param videoView    container the fullscreen video is added to
     * @param loadingView  view shown while a video loads, or null for the default
     * @param webView      the web view playing the videos
     */
    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView, VideoEnabledWebView webView) {
        mNonVideoView = nonVideoView;
        mVideoView = videoView;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one fullscreen video at a time: a second one is refused at once.
        if (mCustomView != null) {
            // The new video's callback is told it is hidden, so the web page leaves fullscreen for
            // it.
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;

        // INVISIBLE, not GONE, so the normal content keeps its layout space while hidden.
        mNonVideoView.setVisibility(View.INVISIBLE);
        mVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setVisibility(View.VISIBLE);

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video showing is ignored, so repeated hides are harmless.
        if (mCustomView == null) {
            return;
        }
        mVideoView.removeView(mCustomView);
        mVideoView.setVisibility(View.GONE);
        mNonVideoView.setVisibility(View.VISIBLE);

        // The page is told only after the normal content is back. The fields are cleared
        // afterwards so the next video can show.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        mCustomViewCallback = null;

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A null loadingView falls back to WebChromeClient's own progress view.
        return mLoadingView != null ? mLoadingView : super.getVideoLoadingProgressView();
    }
}

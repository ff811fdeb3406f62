package cz.syrerio.app.view;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import cz.syrerio.app.service.model.appdata.AppData;

/**
 * Loading screen driven by LoadingPresenter: progress, loading image and the screen that follows.
 */
public interface ILoadingView {

    /**
     * loadingImage is a file name in the app's files directory.
     */
    void setLoadingImage(String loadingImage);

    void setLoadingImageVisibility(int visibility);

    void setLoadingLogoVisibility(int visibility);

    void setLoadingProgressColor(@ColorInt int color);

    void setMaxLoadingProgress(int maxLoadingProgress);

    void setLoadingProgress(int loadingProgress);

    void addToLoadingProgress(int loadingProgress);

    /**
     * textResId takes the percentage value as its one format argument.
     */
    void setLoadingText(@StringRes int textResId, int value);

    void startMainActivity(AppData appData);

    void startIntroActivity(AppData appData);

    void startLoginActivity(AppData appData);

    void onLoginError(AppData appData);

    void startPinCodeActivity(AppData appData);

    void startNotificationRegionsActivity(AppData appData);

    /**
     * Neither the server nor the cache gave app data.
     */
    void onFirstDownloadAppDataError();

    boolean isOnline();
}

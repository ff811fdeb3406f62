package cz.syrerio.app.view;

import androidx.annotation.ColorInt;

import cz.syrerio.app.service.model.Theme;

/**
 * Screen coloured from the app's Theme: status bar, toolbar and content.
 */
public interface IThemedView {

    void setTheme(Theme theme);

    void setStatusBarColor(@ColorInt int color);

    void setToolbarColor(@ColorInt int color);

    void setToolbarTitle(String title);

    void setToolbarTitleColor(@ColorInt int color);

    void setToolbarSubTitleColor(@ColorInt int color);

    /**
     * image is a file name in the app's files directory; null hides the logo.
     */
    void setToolbarImage(String image);

    void setContentColor(@ColorInt int color);
}

package cz.syrerio.app.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens links in a Custom Tab of the user's browser.
 */
public final class CustomTabs {

    /**
     * The toolbar of the tab takes the given colour, normally the app's header colour.
     */
    public static void openUrl(Context context, String url, @ColorInt int toolbarColor) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(toolbarColor)
                .build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    private CustomTabs() {
    }
}

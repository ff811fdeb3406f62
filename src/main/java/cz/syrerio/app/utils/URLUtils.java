package cz.syrerio.app.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.CookieManager;

import cz.syrerio.app.R;

import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for checking and normalising URLs, reading WebView cookies and building offline
 * error HTML.
 */
public final class URLUtils {
    /**
     * Prefixes are matched case-sensitively against the raw string and include the colon, so
     * "HTTP:" or "tel" alone do not match.
     */
    public static List<String> sSchemes = Arrays.asList("http:", "https:", "tel:", "mailto:", "sms:",
            "geo:", "geopoint:", "whatsapp:", "market:", "callto:", "wtai:", "ymsgr:", "msnim:", "gtalk:",
            "skype:", "sip:");

    /**
     * A string passes either as an http/https web URL or by starting with any listed scheme
     * prefix.
     */
    public static boolean isURLValid(String url) {
        return (Patterns.WEB_URL.matcher(url).matches()
                && (url.startsWith("http://")
                || url.startsWith("https://"))) || hasValidScheme(url);
    }

    public static String getValidUrl(String url) {
        if (isURLValid(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() == null ? "http://" + url : null;
    }

    public static boolean hasValidScheme(String url) {
        for (String prefix : sSchemes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null when the site has no cookies or no pair is named cookieName.
     */
    public static String getCookie(String siteName, String cookieName) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String cookies = cookieManager.getCookie(siteName);

        if (cookies == null) {
            return null;
        }

        String[] pairs = cookies.split(";");
        String value = null;
        for (String pair : pairs) {
            // Only the pair named cookieName matches, not a name that occurs inside another
            // cookie's name or value.
            if (pair.trim().startsWith(cookieName + "=")) {
                String[] nameAndValue = pair.split("=", 2);
                // Takes all the text after the first "=", so a value holding "=" stays whole.
                value = nameAndValue[1];
                break;
            }
        }
        return value;
    }

    public static String getOfflineContentErrorText(Context context) {
        return "<p>&nbsp;</p><p style='text-align: center;'>" +
        context.getString(R.string.offline_content_error) + "</p><p>&nbsp;</p>";
    }
}

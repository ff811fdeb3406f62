/*
 * Exercises the link section (section 5): its page URL, injected CSS, web login cookie, offline
 * screenshot, PDF handling and popup windows. These are driven by the fragment's WebViewClient,
 * WebChromeClient and DownloadListener. Each test calls those callbacks itself, in the order a
 * page would trigger them. A code stored in SharedPreferencesManager is added to the link as
 * ?code=, and the same preferences hold the web login state read from the cookie.
 */
package cz.syrerio.app.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.JsonArray;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's WebView loads nothing: the tests check the URL given to it and play the page's
 * callbacks (finished, offline error) through the fragment's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * The section number passed to Sections.open and Sections.section.
     */
    private static final int LINK = 5;

    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void linkGetsTheSettingsCodeAndCssAndTheWebLoginSwitchesToTheLoggedInLink() throws Exception {
        standIn = StandIn.start(app -> {
            // The CSS carries a newline, a tab, single quotes and a backslash so the injected
            // script's escaping can be checked.
            Sections.section(app, LINK).addProperty("css", "body {\n\tcolor: red; font-family: 'Open Sans'; } a::before { content: '\\2022'; }");
            // The link loaded instead once the user is signed in on the web.
            Sections.section(app, LINK).addProperty("loggedInLink", "${server}pages/about.html?user");
        });
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        // Set before the app starts, so the link is loaded with ?code=1234.
        prefs.setCode("1234");
        MainActivity main = AppRunner.startApp(MainActivity.class);
        WebView web = Sections.open(main, LINK).getView().findViewById(R.id.link_webview);
        String url = standIn.server.baseUrl() + "pages/about.html?code=1234";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The page signs the user in by its "loggedIn" cookie, read by its name.
        CookieManager.getInstance().setCookie(url, "loggedInUser=jana");
        CookieManager.getInstance().setCookie(url, "loggedIn=1");
        // A finished page triggers both the CSS injection and the cookie check.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The newline and tab are dropped, each ' becomes \', and the backslash of \2022 is
        // doubled so the JavaScript string keeps one.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(
                "style.innerHTML = 'body {color: red; font-family: \\'Open Sans\\'; } a::before { content: \\'\\\\2022\\'; }'"));
        assertTrue(prefs.isLoggedInWeb());

        // Opening another section and then this one again rebuilds the link fragment, which now
        // chooses the signed-in link.
        Sections.open(main, 4);
        web = Sections.open(main, LINK).getView().findViewById(R.id.link_webview);
        assertEquals(standIn.server.baseUrl() + "pages/about.html?user", shadowOf(web).getLastLoadedUrl());

        // An emptied cookie signs the user out.
        CookieManager.getInstance().setCookie(url, "loggedIn=");
        // An empty "loggedIn" value counts as signed out on the next finished page.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(prefs.isLoggedInWeb());
    }

    @Test
    public void offlineLinkKeepsAScreenshotThatShowsWhenOffline() throws Exception {
        standIn = StandIn.start();
        // the code entered in Settings goes into the offline link too
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setCode("1234");
        // The app starts after the code is stored, so the offline link carries it as well.
        MainActivity main = AppRunner.startApp(MainActivity.class);
        View page = Sections.open(main, LINK).getView();
        WebView web = page.findViewById(R.id.link_webview);
        String offlineLink = standIn.server.baseUrl() + "pages/about.html?code=1234";
        assertEquals(offlineLink, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView ignores layout and stays 0 x 0; a real one fills its frame.
        ReflectionHelpers.setField(web, "mRight", 320);
        // Gives the WebView a 320 x 340 area so the capture has pixels to draw.
        ReflectionHelpers.setField(web, "mBottom", 340);
        // A finished page starts a screenshot of it.
        client.onPageFinished(web, offlineLink);
        File screenshot = new File(main.getFilesDir(), "web-cache/" + offlineLink.replace(":", "").replace("/", "-").replace(".", "_") + ".jpg");
        // The screenshot is written later than the callback returns, so the test waits for the
        // file.
        assertTrue(Sections.await(screenshot::exists));

        // A host lookup error stands for being offline: the fragment puts in an empty page and
        // shows the saved screenshot.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", offlineLink);
        assertEquals("", shadowOf(web).getLastLoadData().data);
        ImageView cache = page.findViewById(R.id.webview_image_cache);
        assertEquals(View.VISIBLE, cache.getVisibility());
        // The image is set after loading from the file, so the test waits for it.
        assertTrue(Sections.await(() -> cache.getDrawable() != null));
        // the blank page put in keeps the screenshot; a reload online hides it
        String blank = "data:text/html; charset=UTF-8,";
        // The blank page that replaced the failed one must not count as a real page and hide the
        // screenshot.
        client.onPageStarted(web, blank, null);
        client.onPageFinished(web, blank);
        assertEquals(View.VISIBLE, cache.getVisibility());
        client.onPageStarted(web, offlineLink, null);
        client.onPageFinished(web, offlineLink);
        // The real link finishing again means the device is online, so the screenshot is hidden.
        assertEquals(View.INVISIBLE, cache.getVisibility());

        // offline again before the page is captured: the screenshot stays after the capture's wait
        client.onPageStarted(web, offlineLink, null);
        // The error comes before the finished callback of this page, so no fresh capture replaces
        // the screenshot.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", offlineLink);
        // Advancing the clock by a second runs what the capture scheduled after the page start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        client.onPageStarted(web, blank, null);
        client.onPageFinished(web, blank);
        assertEquals(View.VISIBLE, cache.getVisibility());
    }

    @Test
    public void pdfGoesToAViewerOrADownloadAfterThePermissionAndALoginPopupOpensOverThePage() throws Exception {
        // Reaching a URL in loginUrls closes an open popup, as the end of this test shows.
        standIn = StandIn.start(app -> {
            app.add("loginUrls", new JsonArray());
            app.getAsJsonArray("loginUrls").add("${server}pages/about.html?done");
        });
        MainActivity main = AppRunner.startApp(MainActivity.class);
        View page = Sections.open(main, LINK).getView();
        WebView web = page.findViewById(R.id.link_webview);
        String pages = standIn.server.baseUrl() + "pages/";
        // The fragment's download listener is read from the shadow, as WebView offers no getter
        // for it.
        DownloadListener pdf = ReflectionHelpers.getField(shadowOf(web), "downloadListener");
        // A URL ending in .pdf is handed to a viewer through an ACTION_VIEW intent.
        pdf.onDownloadStart(pages + "a.pdf", "UA", null, "application/pdf", 1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // The same type at a URL without the .pdf ending is downloaded instead, after asking for
        // storage permission.
        pdf.onDownloadStart(pages + "doc?id=1", "UA", null, "application/pdf", 1);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // A result of 0 is PERMISSION_GRANTED, which lets the waiting download go ahead.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        DownloadManager downloads = main.getSystemService(DownloadManager.class);
        // Exactly one download was queued with the system DownloadManager.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // onCreateWindow expects a message whose obj is a WebViewTransport; the client places the
        // new WebView in it.
        Message popup = Message.obtain(new Handler(Looper.getMainLooper()));
        popup.obj = web.new WebViewTransport();
        // Returning true accepts the popup; its WebView is added as the second child of
        // link_content, above the page.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, popup));
        ViewGroup content = page.findViewById(R.id.link_content);
        assertEquals(((WebView.WebViewTransport) popup.obj).getWebView(), content.getChildAt(1));
        // a second popup replaces the first
        popup = Message.obtain(new Handler(Looper.getMainLooper()));
        popup.obj = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, popup));
        // Still two children: the first popup was removed when the second was added.
        assertEquals(2, content.getChildCount());
        assertEquals(((WebView.WebViewTransport) popup.obj).getWebView(), content.getChildAt(1));
        // Loading a URL listed in loginUrls closes the popup, leaving only the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pages + "about.html?done");
        assertEquals(1, content.getChildCount());
    }
}

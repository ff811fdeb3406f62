/*
 * A Robolectric test of WebViewActivity opened from an intent that carries a URL, a status bar
 * colour and the texts of a dialog shown on back. It checks that the URL is loaded and the colour
 * applied, that back steps through the page history while the page can go back, and that otherwise
 * back shows the dialog, whose positive button finishes the activity.
 */
package cz.syrerio.app.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

import cz.syrerio.app.view.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The page as openPaymentLink opens it: back goes through the page history, then asks before leaving. */
    @Test
    public void loadsTheUrlAndAsksBeforeGoingBackOutOfIt() throws Exception {
        // show_dialog_on_back set to true means that back, once the history is used up, asks first
        // instead of finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://localhost/pages/payment.html")
                .putExtra("status_bar_color", Color.RED)
                .putExtra("show_dialog_on_back", true)
                .putExtra("dialog_on_back_title", "Leave the payment?")
                .putExtra("dialog_on_back_text", "The payment is not finished.");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is expected to be the first child of the content view.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/pages/payment.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());

        // The shadow's canGoBack decides the branch: with history, back must call goBack exactly
        // once.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        // Passing null excludes no dialog, so any shown dialog counts; its title and message must
        // be the two texts from the extras.
        assertEquals("Leave the payment?|The payment is not finished.", Sections.awaitDialog(null));
        // Showing the dialog alone does not finish the activity.
        assertFalse(activity.isFinishing());
        Sections.confirm(null);
        // Only the positive answer finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the settings screen reached from the main drawer. It checks that the language row shows
 * the flag for the saved language, that the rows use the app's content text colour, and that the
 * change-code dialog stores what is typed. The stored code is then checked end to end: the web
 * page section is opened from the drawer and the URL its WebView was told to load is read. StandIn
 * runs for the whole test and is stopped in finally.
 */
package cz.syrerio.app.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void enteredCodeIsStoredAndUsedByWebLinkAndLanguageRowShowsSavedFlag() throws Exception {
        StandIn standIn = StandIn.start();
        try {
            SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
            MainActivity main = AppRunner.startApp(MainActivity.class);
            // The language is saved after the main screen starts but before settings opens, so
            // SettingsActivity reads EN when it builds the language row.
            prefs.setAppLanguage(Language.EN);

            Screens.tapDrawerItem(main, MainPresenter.SETTINGS_SECTION_ID);
            // follow goes from main to the SettingsActivity that the drawer tap started.
            SettingsActivity settings = AppRunner.follow(main, SettingsActivity.class);
            ImageView flag = settings.findViewById(R.id.widget_current_language_image);
            assertEquals(R.drawable.flag_round_en, shadowOf(flag.getDrawable()).getCreatedFromResId());

            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                    settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
            // the rows take the app's content text colour (sample contentTextColor)
            TextView title = fragment.getListView().findViewWithTag("preference_title");
            assertEquals(Color.parseColor("#212121"), title.getCurrentTextColor());
            fragment.findPreference(settings.getString(R.string.preference_change_code_key)).performClick();
            // The dialog can appear after background work, so waitFor polls until the latest
            // dialog has the input field; a dialog without that field does not count.
            assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.input) != null));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The input text must be readable against the dialog's window colour, as
            // AppRunner.readable judges it.
            assertTrue(AppRunner.readable(dialog.findViewById(R.id.input), AppRunner.windowColor(dialog)));
            ((EditText) dialog.findViewById(R.id.input)).setText("4321");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the positive button's handling, including the save and
            // the toast, before either is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("4321", prefs.getCode());
            assertEquals(settings.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());

            Screens.tapDrawerItem(main, 5); // the web page section, its link with __CODE__
            // The section's WebView may not be in the layout yet, so lastUrl gives null and
            // waitFor keeps polling.
            assertTrue(AppRunner.waitFor(() -> lastUrl(main) != null));
            // The URL doubles as the assertion message, so a failure shows what was actually
            // loaded; the code typed above must appear as the code query value.
            assertTrue(lastUrl(main), lastUrl(main).endsWith("pages/about.html?code=4321"));
        } finally {
            standIn.stop();
        }
    }

    /** The last page the web link section's view was told to load. */
    private static String lastUrl(MainActivity main) {
        // findViewById gives null while the web section is not shown.
        WebView web = main.findViewById(R.id.link_webview);
        // Returning null instead of throwing lets callers poll for the view with waitFor.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }
}

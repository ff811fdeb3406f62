/*
 * Drives one run through the language flow. The chooser grid offers two variants, and picking the
 * first leads through LoadingActivity, whose intent extras are checked, into MainActivity titled
 * for that variant. From the drawer's Settings row, the change-language preference reopens the
 * chooser. Picking the second variant is then followed through VerifyActivity and a key entry back
 * into MainActivity, where the title, the custom section and the stored language are checked.
 */
package cz.syrerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fastadapter.FastAdapter;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.IntroActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.activity.StartActivity;
import cz.syrerio.app.view.activity.VerifyActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's language variants (settings.xml): the chooser on the first run, the chosen variant
 * afterwards, the other one from Settings; each choice restarts the app through its launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LanguageChoiceTest {

    /**
     * Started inside the test and stopped in tearDown, so each test gets its own instance.
     */
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void firstRunAsksForTheLanguageThenTheAppRunsInItAndSettingsSwitchesIt() throws Exception {
        // Taken before the app starts so that the last assertion can read the language that the
        // choices stored.
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        standIn = StandIn.start();

        // The app is launched straight at the chooser, as on a first run.
        ChooseLanguageActivity chooser = AppRunner.startApp(ChooseLanguageActivity.class);
        GridView grid = chooser.findViewById(R.id.choose_language_grid);
        // One grid entry per language variant.
        assertEquals(2, grid.getAdapter().getCount());
        AppRunner.choose(chooser, 0);
        LoadingActivity loading = AppRunner.follow(chooser, LoadingActivity.class);
        Intent started = loading.getIntent();
        // A default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(1001, started.getIntExtra(LoadingActivity.EXTRA_APP_CODE, -1));
        assertEquals(IntroActivity.class, started.getSerializableExtra(LoadingActivity.EXTRA_INTRO_CLASS));
        // The custom section type "demo" must map to DemoFragment so that the variant can show it.
        assertEquals(StartActivity.DemoFragment.class,
                ((Map<?, ?>) started.getSerializableExtra(LoadingActivity.EXTRA_CUSTOM_FRAGMENT_CLASS_MAP)).get("demo"));
        MainActivity main = AppRunner.follow(loading, MainActivity.class);
        assertEquals("Demo app", title(main));

        RecyclerView drawer = main.findViewById(R.id.material_drawer_recycler_view);
        // The row is found by the Settings section id, not by a fixed index, so the drawer's order
        // of sections does not matter here.
        int settingsRow = ((FastAdapter<?>) drawer.getAdapter()).getPosition(MainPresenter.SETTINGS_SECTION_ID);
        // Only rows that are laid out have a view holder; the tall h2000dp screen keeps the
        // Settings row among them.
        drawer.findViewHolderForAdapterPosition(settingsRow).itemView.performClick();
        SettingsActivity settings = AppRunner.follow(main, SettingsActivity.class);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container))
                .findPreference(settings.getString(R.string.preference_change_language_key)).performClick();
        // The preference opens the same chooser, now reached from Settings.
        chooser = AppRunner.follow(settings, ChooseLanguageActivity.class);
        // Index 1 picks the second variant.
        AppRunner.choose(chooser, 1);

        // The restart goes through the launcher to the saved variant: its pass gate, then its custom section.
        VerifyActivity verify = AppRunner.follow(chooser, VerifyActivity.class);
        ((TextInputLayout) verify.findViewById(R.id.verify_key_input)).getEditText().setText("SP-1002-0001");
        // Sends the key typed above; the app then continues to MainActivity.
        verify.findViewById(R.id.verify_btn).performClick();
        main = AppRunner.follow(verify, MainActivity.class);
        assertEquals("Demo app EN", title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StartActivity.DemoFragment);
        // With "CS" passed in, getting EN back shows that the second choice was the one saved.
        assertEquals(Language.EN, prefs.getAppLanguage("CS"));
    }

    /**
     * Reads the text of the toolbar's title view, which carries the variant's name.
     */
    private static String title(MainActivity main) {
        return ((TextView) main.getToolbar().findViewById(R.id.toolbar_title)).getText().toString();
    }
}

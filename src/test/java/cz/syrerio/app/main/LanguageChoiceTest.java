package cz.syrerio.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app with language variants: the chooser on the first run, the chosen variant afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    /** A launcher of an app published in Czech (1001) and English (1002). */
    public static class LanguagesLauncher extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            chooseApp(new ArrayList<>(Arrays.asList(new AppLanguage(1001, Language.CS), new AppLanguage(1002, Language.EN))));
        }
    }

    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void firstRunAsksForTheLanguageThenTheAppRunsInIt() throws Exception {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        standIn = StandIn.start();
        Path english = Files.createDirectories(standIn.dataDir.resolve("apps/1002"));
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(standIn.dataDir.resolve("apps/1001/app.json")), "UTF-8")).getAsJsonObject();
        app.addProperty("name", "Demo app EN");
        Files.write(english.resolve("app.json"), app.toString().getBytes("UTF-8"));

        ChooseLanguageActivity chooser = AppRunner.follow(Robolectric.buildActivity(LanguagesLauncher.class).setup().get(), ChooseLanguageActivity.class);
        GridView grid = chooser.findViewById(R.id.choose_language_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_language_image).performClick();

        MainActivity main = AppRunner.follow(chooser, MainActivity.class);
        assertEquals("Demo app EN", ((TextView) main.getToolbar().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Language.EN, prefs.getAppLanguage("CS"));

        Robolectric.buildActivity(LanguagesLauncher.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra(LoadingActivity.EXTRA_APP_CODE, -1));
    }
}

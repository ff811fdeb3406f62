/*
 * Covers the start path from StartActivity through LoadingActivity. One group of tests covers a
 * first start that downloads app data and images, a later start with the server down that opens
 * from the cache, a first start with nothing to fall back on, and storage failing while the app
 * data is saved. The other tests pass an app data edit to StandIn.start and check which screen the
 * start reaches, which fixes the order pin code, login, intro, regions, main screen. Every test
 * assigns the standIn field, and tearDown calls stop on whatever it holds last.
 */
package cz.syrerio.app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.room.Room;

import com.google.gson.JsonObject;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.IntroActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.NotificationRegionsActivity;
import cz.syrerio.app.view.activity.PinCodeActivity;
import cz.syrerio.app.view.activity.StartActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    /**
     * Tests that start StandIn a second time overwrite this field, so the instance still held at
     * the end is the one tearDown stops.
     */
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void firstStartLoadsAppDataAndImagesThenShowsMainScreen() throws Exception {
        // one image named in the app data is not on the server: the start goes on without it
        standIn = StandIn.start(app -> app.addProperty("menuHeaderImage", "missing.png"));
        LoadingActivity loading = AppRunner.follow(Robolectric.buildActivity(StartActivity.class).setup().get(),
                LoadingActivity.class);
        MainActivity main = AppRunner.follow(loading, MainActivity.class);

        assertNotNull(main);
        assertNotNull(((ImageView) loading.findViewById(R.id.loading_logo)).getDrawable());
        ProgressBar progress = loading.findViewById(R.id.loading_progres);
        // A maximum above zero shows the bar was sized to the loading work, and progress equal to
        // it shows the work was counted to the end.
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(new File(main.getFilesDir(), "logo.png").exists());
        assertTrue(new File(main.getFilesDir(), "page.png").exists());
        assertFalse(new File(main.getFilesDir(), "missing.png").exists());
        // A second Room handle on the same database name reads back what loading stored;
        // allowMainThreadQueries lets the read run on the test thread, which Room otherwise
        // rejects.
        LocalDB db = Room.databaseBuilder(main, LocalDB.class, "database_app").allowMainThreadQueries().build();
        assertEquals("Demo app", db.appDataDao().getName(1001));
        db.close();
        // StandIn's server records installs in state.json under its state directory; the file can
        // be written after the screens move on, so the test waits for it.
        Path state = standIn.server.stateDir().resolve("state.json");
        AppRunner.waitFor(() -> Files.exists(state));
        // Spaces are stripped, so the check does not depend on how the JSON is spaced; one install
        // must be counted for app 1001.
        assertTrue(new String(Files.readAllBytes(state), "UTF-8").replace(" ", "").contains("\"installs\":{\"1001\":1}"));
    }

    @Test
    public void secondStartWithServerDownOpensFromCache() throws Exception {
        standIn = StandIn.start();
        // This run with StandIn up fills the cache that the next start needs.
        assertNotNull(AppRunner.startApp(MainActivity.class));
        standIn.stop();

        // With StandIn stopped, the same start must still reach MainActivity from what the first
        // run stored.
        assertNotNull(AppRunner.startApp(MainActivity.class));
    }

    @Test
    public void firstStartWithServerDownShowsErrorAndFinishes() throws Exception {
        standIn = StandIn.start();
        // Stopping before any start leaves the first start with neither a server nor a cache.
        standIn.stop();
        LoadingActivity loading = AppRunner.follow(Robolectric.buildActivity(StartActivity.class).setup().get(),
                LoadingActivity.class);

        // The failure shows up asynchronously, so the test polls for the error dialog before
        // reading its message.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(loading.getString(R.string.app_data_download_failed_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's handling, so the finish it triggers has taken effect before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void firstStartGoesOnWhenTheAppDataCannotBeSaved() throws Exception {
        // every insert of the app data fails, as on a full storage
        LocalDB db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), LocalDB.class, "database_app").build();
        // The trigger aborts every insert into app_data with SQLite's disk-full error. It is
        // stored in the database file, so the app's own LocalDB instance hits it too.
        db.getOpenHelper().getWritableDatabase().execSQL("CREATE TRIGGER app_data_full BEFORE INSERT ON app_data"
                + " BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        db.close();
        standIn = StandIn.start();
        standIn.stop();
        AppRunner.follow(Robolectric.buildActivity(StartActivity.class).setup().get(), LoadingActivity.class);
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null)); // server down: nothing to start with

        // The new StandIn replaces the stopped one in the field, so tearDown stops this instance.
        standIn = StandIn.start();
        assertNotNull(AppRunner.startApp(MainActivity.class)); // server up: starts with what it received
    }

    @Test
    public void pinCodeGoesBeforeLoginAndIntro() throws Exception {
        // All three gates are set, so reaching PinCodeActivity shows that the pin code is checked
        // first.
        assertStartShows(PinCodeActivity.class, app -> {
            app.addProperty("pinCode", "1234");
            app.addProperty("loginPage", true);
            app.addProperty("customIntroPage", "intro");
        });
    }

    @Test
    public void loginPageGoesBeforeIntro() throws Exception {
        // With no pin code, login must still come before the intro page.
        assertStartShows(LoginActivity.class, app -> {
            app.addProperty("loginPage", true);
            app.addProperty("customIntroPage", "intro");
        });
    }

    @Test
    public void customIntroPageShowsTheLaunchersIntroClass() throws Exception {
        assertStartShows(IntroActivity.class, app -> app.addProperty("customIntroPage", "intro"));
    }

    @Test
    public void regionNotificationsAskForRegionsBeforeMainScreen() throws Exception {
        // Region notifications alone must put NotificationRegionsActivity between loading and the
        // main screen.
        assertStartShows(NotificationRegionsActivity.class, app -> app.addProperty("regionNotificationsEnabled", true));
    }

    @Test
    public void pinCodeDueWhileTheAppIsAwayShowsOnReturn() throws Exception {
        standIn = StandIn.start(app -> app.addProperty("pinCode", "1234"));
        // The first start stops at ChooseLanguageActivity. Following it leads back to
        // StartActivity, whose next started activity must be LoadingActivity.
        Activity chooser = AppRunner.follow(Robolectric.buildActivity(StartActivity.class).setup().get(), ChooseLanguageActivity.class);
        AppRunner.follow(chooser, StartActivity.class);
        Application application = RuntimeEnvironment.getApplication();
        Intent toLoading = shadowOf(application).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), toLoading.getComponent().getClassName());

        // the user leaves the loading screen at once and comes back now and then
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, toLoading).setup().pause().stop();
        // Each poll restarts the screen and checks whether it has started another activity. If it
        // has not, it is stopped again, so it stays in the background between polls.
        assertTrue(AppRunner.waitFor(() -> {
            loading.restart();
            // peek leaves the intent queued for the assertion below, which takes it with
            // getNextStartedActivity.
            boolean moved = shadowOf(application).peekNextStartedActivity() != null;
            if (!moved) {
                loading.stop();
            }
            return moved;
        }));
        // On return, the pin code screen must be what follows loading, not the main screen.
        assertEquals(PinCodeActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores the started StandIn in the field for tearDown, then requires the start to reach the
     * given screen.
     */
    private void assertStartShows(Class<? extends Activity> screen, Consumer<JsonObject> appEdit) throws Exception {
        standIn = StandIn.start(appEdit);
        assertNotNull(AppRunner.startApp(screen));
    }
}

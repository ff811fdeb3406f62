/*
 * Robolectric tests of the notification-region chooser and of the gate that decides whether
 * loading leads to it. The first test picks a region and saves it, then checks the stored
 * preferences and the Firebase topic queue. It then reopens the chooser from the settings drawer
 * and checks that the earlier choice is restored and the topic is queued again. The second test
 * restarts the app from StartActivity several times, editing the app JSON under StandIn's data
 * directory between runs, and checks which screen loading opens. standIn is shared state: each
 * test must start it, because tearDown stops it unconditionally.
 */
package cz.syrerio.app.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.NotificationRegionsActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.activity.StartActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationRegionsTest {

    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void chosenRegionIsStoredSubscribedAndChangedFromSettings() throws Exception {
        // Region notifications are switched on in the app data before any screen starts, so the
        // chooser has regions to show.
        standIn = StandIn.start(app -> app.addProperty("regionNotificationsEnabled", true));
        NotificationRegionsActivity chooser = AppRunner.startApp(NotificationRegionsActivity.class);
        // Region checkboxes are found by their region id, here 20.
        box(chooser, 20).setChecked(true);
        chooser.findViewById(R.id.notification_regions_btn).performClick();
        MainActivity main = AppRunner.follow(chooser, MainActivity.class);

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(main);
        assertTrue(prefs.getNotificationRegionsSet());
        // The stored list must hold exactly the one checked region, with its name filled in.
        assertEquals("[NotificationRegion(region=20, regionName=South)]", prefs.getNotificationRegions().toString());
        // The topic queue is written asynchronously, so it is polled until the subscription entry
        // for app 1001 and region 20 shows up.
        assertTrue(AppRunner.waitFor(() -> topicOperations().contains("S!apk-1001-20")));

        Screens.tapDrawerItem(main, MainPresenter.SETTINGS_SECTION_ID);
        SettingsActivity settings = AppRunner.follow(main, SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The preference is looked up by its string key and clicked as a user would.
        fragment.findPreference(settings.getString(R.string.preference_change_notification_regions_key)).performClick();
        chooser = AppRunner.follow(settings, NotificationRegionsActivity.class);

        // Reopening the chooser clears the chosen flag, which the second test shows makes loading
        // ask for regions again.
        assertFalse(prefs.getNotificationRegionsSet());
        assertTrue(box(chooser, 20).isChecked());
        assertFalse(box(chooser, 10).isChecked());
        // After the chooser is reopened, the queue must also gain the "U!" entry for the same
        // topic.
        assertTrue(AppRunner.waitFor(() -> topicOperations().contains("U!apk-1001-20")));
    }

    @Test
    public void regionGateAsksUntilChosenAndWhenTheListChanges() throws Exception {
        // The default app data leaves region notifications off, so the gate must let loading go
        // straight to MainActivity.
        standIn = StandIn.start();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), screenAfterLoading()); // feature off

        // Edits take effect on the next screenAfterLoading call, because each call starts the app
        // anew and reads the file again.
        editApp(app -> app.addProperty("regionNotificationsEnabled", true));
        assertEquals(NotificationRegionsActivity.class.getName(), screenAfterLoading()); // not chosen yet

        // Setting the flag directly is enough to pass the gate while the region list is unchanged.
        prefs.setNotificationRegionsSet(true);
        assertEquals(MainActivity.class.getName(), screenAfterLoading()); // chosen, same list

        // Adding region 30 makes the gate ask again even though the flag is still true.
        editApp(app -> app.getAsJsonArray("notificationRegions")
                .add(JsonParser.parseString("{\"id\": 3, \"regionId\": 30, \"regionName\": \"East\"}")));
        assertEquals(NotificationRegionsActivity.class.getName(), screenAfterLoading()); // list changed

        // The flag is still true here, so removing a region alone is what sends loading back to
        // the chooser.
        editApp(app -> app.getAsJsonArray("notificationRegions").remove(0));
        assertEquals(NotificationRegionsActivity.class.getName(), screenAfterLoading()); // a region removed
    }

    /** Starts the app and returns the class of the screen the loading screen goes on to. */
    private String screenAfterLoading() throws Exception {
        AppRunner.follow(Robolectric.buildActivity(StartActivity.class).setup().get(), LoadingActivity.class);
        // Loading moves on asynchronously, so the next started intent is peeked without consuming
        // it. getNextStartedActivity then removes it, so a later call sees only newer starts.
        assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private void editApp(Consumer<JsonObject> edit) throws Exception {
        Path file = standIn.dataDir.resolve("apps/1001/app.json");
        // The whole file is read, edited as a JSON object and written back, replacing the previous
        // contents.
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(file), "UTF-8")).getAsJsonObject();
        edit.accept(app);
        Files.write(file, app.toString().getBytes("UTF-8"));
    }

    private static CheckBox box(Activity chooser, int regionId) {
        LinearLayout holder = chooser.findViewById(R.id.notification_regions_holder);
        // findViewWithTag compares with equals, so the boxed int matches a tag set as the same
        // Integer region id.
        return holder.findViewWithTag(regionId);
    }

    /** The topic (un)subscriptions Firebase Messaging has queued for its servers. */
    private static String topicOperations() {
        // The default "" means contains simply stays false until Firebase has queued something.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }
}

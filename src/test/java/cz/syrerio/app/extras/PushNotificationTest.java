/*
 * Checks a push message from arrival to tap. A Bundle of Firebase-style fields goes to
 * MyFirebaseMessagingService.onMessageReceived, and the one notification it posts is checked for
 * its channel, icon, title and text. The intent behind that notification is then replayed through
 * StartActivity three times, with only its action and link extras changed. Each replay follows
 * StartActivity to MainActivity and checks what opens: a started activity carrying the link, a
 * ProgramFragment in the main container, or a dialog showing the message. StandIn is stopped in a
 * finally block, so a failed assertion does not leave it running.
 */
package cz.syrerio.app.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.firebase.MyFirebaseMessagingService;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.StartActivity;
import cz.syrerio.app.view.fragment.ProgramFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushMessageBecomesNotificationThatOpensTheApp() throws Exception {
        // as Firebase hands a message with a notification payload to the app's service
        String[] fields = {"google.message_id", "m-1", "from", "/topics/apk-1001-10", "gcm.notification.e", "1",
            "gcm.notification.title", "Road closed", "gcm.notification.body", "Main Street is closed today.",
            "title", "Road closed", "message", "Main Street is closed today.", "action", "link",
            "link", "https://example.com/roads"};
        // Fields are laid out as key, value pairs, and the loop stores each pair as a string
        // extra.
        Bundle message = new Bundle();
        // Stepping by two reads fields[i + 1] for each key, so an odd-length array would throw
        // ArrayIndexOutOfBoundsException on its last key.
        for (int i = 0; i < fields.length; i += 2) {
            message.putString(fields[i], fields[i + 1]);
        }
        // Robolectric creates the service with a context, so it can post to the
        // NotificationManager that the assertions then read through its shadow.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, so a duplicate post for the same message also
        // fails here.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The channel must be registered on the manager, not only named on the notification.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals("Road closed", shadowOf(notification).getContentTitle());
        assertEquals("Main Street is closed today.", shadowOf(notification).getContentText());

        // getSavedIntent recovers the Intent the PendingIntent was built from, so the extras the
        // service copied from the message can be compared one by one.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m-1", tap.getStringExtra("google.message_id"));
        assertEquals("Road closed", tap.getStringExtra("title"));
        assertEquals("Main Street is closed today.", tap.getStringExtra("message"));
        assertEquals("link", tap.getStringExtra("action"));
        assertEquals("https://example.com/roads", tap.getStringExtra("link"));

        // the tap opens what the message names: the link, a section by its internal link, a dialog
        StandIn standIn = StandIn.start();
        try {
            AppRunner.startApp(MainActivity.class); // the app ran before: its variant chosen
            // follow walks from the built StartActivity to the MainActivity it starts. With action
            // link, MainActivity's next started activity must carry the link as its data.
            MainActivity main = AppRunner.follow(Robolectric.buildActivity(StartActivity.class, tap).setup().get(), MainActivity.class);
            assertEquals("https://example.com/roads", shadowOf(main).getNextStartedActivity().getDataString());

            // The same Intent is changed in place: putExtra replaces action and link, while the
            // message id, title and message stay as the service set them.
            tap.putExtra("action", "section").putExtra("link", "app://page/[section_id=7]");
            main = AppRunner.follow(Robolectric.buildActivity(StartActivity.class, tap).setup().get(), MainActivity.class);
            // The internal link names section 7, and the section action must put a ProgramFragment
            // in main_container.
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProgramFragment);

            // Only the action changes, so the dialog must take its title and text from the title
            // and message extras still on the intent.
            tap.putExtra("action", "dialog");
            AppRunner.follow(Robolectric.buildActivity(StartActivity.class, tap).setup().get(), MainActivity.class);
            // getLatestDialog returns the most recent dialog shown in this Robolectric run, which
            // here is the one this replay opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Road closed", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals("Main Street is closed today.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        } finally {
            standIn.stop();
        }
    }
}

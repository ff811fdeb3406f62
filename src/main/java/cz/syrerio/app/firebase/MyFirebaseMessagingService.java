/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into system
 * notifications. onMessageReceived pulls the message id, title, body, sender and data map and
 * hands them to sendNotification. That method builds an Intent for the app's default activity
 * carrying selected data-map fields as extras, wraps it in a one-shot PendingIntent, and posts it
 * on the default channel, creating that channel first on Android 8 and later. Messages without a
 * notification payload show nothing here, and every notification is posted under the same id.
 */
package cz.syrerio.app.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;

import java.util.Map;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TOPIC_PREFIX = "apk-";
    /**
     * Keys under which sendNotification stores values in the launch Intent; the TITLE, MESSAGE,
     * ACTION and LINK keys are also the keys looked up in the message's data map.
     */
    public static final String EXTRA_NOTIFICATION_ID = "google.message_id";
    public static final String EXTRA_NOTIFICATION_FROM = "from";
    public static final String EXTRA_NOTIFICATION_TITLE = "title";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "message";
    public static final String EXTRA_NOTIFICATION_ACTION = "action";
    public static final String EXTRA_NOTIFICATION_LINK = "link";
    public static final String EXTRA_NOTIFICATION_VOUCHER = "voucher";

    public MyFirebaseMessagingService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only messages with a notification payload produce a notification; data-only messages are
        // passed to the superclass and otherwise dropped.
        if (remoteMessage.getNotification() != null) {
            String id = remoteMessage.getMessageId();
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();
            String from = remoteMessage.getFrom();
            Map<String, String> data = remoteMessage.getData();
            sendNotification(id, title, message, from, data);
            Timber.i(message);
        }
    }

    /**
     * Create and show a notification containing the received FCM message.
     */
    private void sendNotification(String id, String title, String message, String from, Map<String, String> data) {
        // These extras come from the data map, not from the notification payload, so any key the
        // sender left out yields null and is stored in the Intent as a null extra.
        String titleExtra = data.get(EXTRA_NOTIFICATION_TITLE);
        String messageExtra = data.get(EXTRA_NOTIFICATION_MESSAGE);
        String action = data.get(EXTRA_NOTIFICATION_ACTION);
        String link = data.get(EXTRA_NOTIFICATION_LINK);

        // The launch target is asked from the application singleton, so the application object
        // must exist before a message is handled.
        Class defaultActivityClass = SyrerioApp.getInstance().getDefaultActivityClass();

        Intent intent = new Intent(this, defaultActivityClass);
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(EXTRA_NOTIFICATION_FROM, from);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, titleExtra);
        intent.putExtra(EXTRA_NOTIFICATION_MESSAGE, messageExtra);
        intent.putExtra(EXTRA_NOTIFICATION_ACTION, action);
        intent.putExtra(EXTRA_NOTIFICATION_LINK, link);

        // setFlags replaces every flag already on the Intent with this single one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only there. With request code 0 and UPDATE_CURRENT, each new notification's extras
        // overwrite those of the previous pending intent, and ONE_SHOT lets it fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        // The icon is looked up by name at run time; getIdentifier returns 0 when no drawable of
        // that name exists, and then no small icon is set.
        int notificationIconId = getResources().getIdentifier("ic_notification", "drawable", getPackageName());
        if (notificationIconId != 0) {
            notificationBuilder.setSmallIcon(notificationIconId);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists keeps its importance and only updates its name, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder.setChannelId(channelId);
        }

        if (notificationManager != null) {
            // The fixed id 0 makes each new notification replace the one shown before instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}

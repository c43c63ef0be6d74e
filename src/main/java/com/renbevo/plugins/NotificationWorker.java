/*
 * Runs as a WorkManager job that reads a notification's fields from its input Data and posts one
 * local notification, unless the notifications-enabled preference has been turned off. doWork
 * checks that preference and passes the input to scheduleNotification. scheduleNotification builds
 * the notification, picks a channel through createNotificationChannel on Android O and later, and
 * may download a large picture through getImageFromUrl. Tapping the notification broadcasts to
 * NotificationReceiver with the id, type and optional game data as extras. Ids 9001 to 9149 also
 * get collect and dismiss buttons; other ids take their priority from the priority field.
 */
package com.renbevo.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvidor.pets.android.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationWorker extends Worker {
    
    private static final String TAG = "NotificationWorker";
    /**
     * Only two channels are used: a priority above zero selects the high one, and any other value
     * selects the default one.
     */
    private static final String CHANNEL_HIGH = "slc_channel_02";
    private static final String CHANNEL_DEFAULT = "slc_channel_01";
    
    public NotificationWorker(
        @NonNull Context context,
        @NonNull WorkerParameters params) {
        super(context, params);
    }
    
    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        
        Log.d(TAG, "Performing long running task in scheduled job");
        
        Context context = getApplicationContext();

        // Only post when notifications are enabled in the app's preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default of true means notifications are posted when the preference has never been
        // written.
        boolean shouldNotify = sharedPreferences.getBoolean(LocalNotificationsPlugin.NOTIFICATIONS_ENABLED_PREF, true);

        if (shouldNotify) {
            scheduleNotification(getInputData());
        }
    
        // Success is returned whether or not a notification was posted, including when building it
        // failed and was only logged.
        return ListenableWorker.Result.success();
    }

    private boolean isInstallRecaptureAction(String ntype) {
        return ntype.equals("14");
    }

    private void scheduleNotification(Data data) {
        Log.w(TAG, "Started posting the notification");

        Context context = getApplicationContext();

        // The "type" field serves as both the notification id and the PendingIntent request code.
        // A missing or non-numeric value makes parseInt throw here, before anything is posted, and
        // the exception leaves doWork.
        int notificationId = Integer.parseInt(data.getString("type"));
        String messageTitle = data.getString("title");
        String messageText = data.getString("message");
        String notificationType = data.getString("notification_type");
        String userLocationCollectText = data.getString("locCollectText");
        String userLocationIgnoreText = data.getString("locIgnoreText");
        // Priority is only compared with zero: 1 or more selects the high channel and max
        // priority, while 0 or less selects the default ones. It is parsed like type and throws
        // the same way.
        int priority = Integer.parseInt(data.getString("priority"));
        String gameData = data.getString("gameData");
        String imageUrl = data.getString("image");
        Bitmap image = null;

        // The download runs synchronously on the worker's thread before the builder is made. A
        // failed download leaves image null, so the app icon stays as the large icon.
        if (imageUrl != null) image = getImageFromUrl(imageUrl);

        String receiverIntentAction = context.getPackageName() + ".intent.localNotification";

        boolean isCollectAction = isCollectAction(notificationId);
        boolean isInstallRecaptureAction = isInstallRecaptureAction(notificationType);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.android_notification_icon)
                .setContentTitle(messageTitle)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                .setColor(context.getResources().getColor(R.color.notification_icon_background))
                .setContentText(messageText)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        builder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; on older versions setPriority alone carries the
        // urgency.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel(mNotificationManager, priority);
            builder.setChannelId(channelId);
        }


        try {
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction(receiverIntentAction);
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("notification_type", notificationType);
            if (gameData != null) {
                intent.putExtra("gameData", gameData);
            }

            // The request code is the notification id, so a later post with the same id and action
            // shares this PendingIntent slot and replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            if(isCollectAction) {

                // The body tap and the collect button both use pendingIntent, so its slot is
                // updated to carry this extra.
                intent.putExtra("localNotificationAction", "collect");
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


                Intent intent2 = new Intent(context, NotificationReceiver.class);
                intent2.setAction(receiverIntentAction);
                intent2.putExtra("notificationId", notificationId);
                intent2.putExtra("localNotificationAction", "dissmis");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.addCategory("dismiss");


                // Request code id + 1 and the "dismiss" category keep the dismiss intent separate
                // from the collect one and from a neighbouring id's main intent.
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, notificationId + 1, intent2, PendingIntent.FLAG_ONE_SHOT);

                // Collect notifications always use max priority, whatever the priority field says.
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.addAction(R.drawable.android_dismiss_icon, userLocationIgnoreText, pendingIntent2);
                // Dismiss is added before collect, so it appears first among the buttons.
                builder.addAction(R.drawable.android_collect_icon, userLocationCollectText, pendingIntent);


            } else {

                // For example, priority 2 gives PRIORITY_MAX plus a vibration pattern of {1000},
                // while priority 0 or -1 gives PRIORITY_DEFAULT.
                if (priority > 0) {
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setVibrate(new long[]{1000});
                } else {
                    builder.setPriority(Notification.PRIORITY_DEFAULT);
                }
            }


        } catch(Exception e) {
            // Any failure while building the intents skips posting entirely.
            Log.w(TAG, "Exception when trying to post notification", e);
            return;
        }

        // This runs after the priority branches, so a downloaded picture raises any notification
        // to PRIORITY_MAX and shows it expanded. bigLargeIcon(null) hides the large icon in the
        // expanded view.
        if (image != null) {
            builder.setLargeIcon(image);
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .bigLargeIcon(null)).setPriority(Notification.PRIORITY_MAX);
        }

        // Posting with an id that is already shown replaces that notification rather than adding a
        // second one.
        mNotificationManager.notify(notificationId, builder.build());
        Log.w(TAG, "Finished posting the notification with id " + notificationId);
    }


    /**
     * Opens the URL, decodes the whole response body as a bitmap and returns it. Any exception
     * yields null, and decodeStream itself returns null when the bytes are not an image. The
     * connection is disconnected in every case.
     */
    private Bitmap getImageFromUrl(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch(Exception ex) {
            Log.w(TAG, "Exception while trying to parse " + urlString + " as an image: " + ex.toString() + " :: " + ex.getStackTrace());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Re-creating an existing channel id does not add a second channel, so calling this on every
     * post is allowed. The returned id is the one the builder must be tagged with.
     */
    private String createNotificationChannel(NotificationManager mNotificationManager, int priority) {
        String channelName, channelId;
        int channelImportance;

        if (priority > 0) {
            channelId = CHANNEL_HIGH;
            channelName = "Alarms";
            channelImportance = NotificationManager.IMPORTANCE_HIGH;
        } else {
            channelId = CHANNEL_DEFAULT;
            channelName = "Default";
            channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
        }


        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);

        mNotificationManager.createNotificationChannel(notificationChannel);

        return channelId;
    }

    /**
     * True only for ids 9001 through 9149. For example, 9000 returns false at the first check,
     * 9001 and 9149 pass both checks, and 9150 falls through to false.
     */
    private boolean isCollectAction(int notificationId) {
        if (notificationId <= 9000) {
            return false;
        }

        if (notificationId < 9150) {
            return true;
        }

        return false;
    }
}

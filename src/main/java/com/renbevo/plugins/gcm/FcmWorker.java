/*
 * A WorkManager worker that turns push data queued by FcmMessagingService into a system
 * notification. doWork hands the input Data to schedulePushNotification. That method skips
 * Helpshift pushes and silent pushes without a message, falls back to the game name when the title
 * is missing, and can download an image synchronously. It then builds a PendingIntent to the app's
 * UnityPlayerActivity that carries gameData. On Android O and later, createNotificationChannel
 * chooses and registers a channel based on priority. Failures while building the notification are
 * logged, and the work still reports success.
 */
package com.renbevo.plugins.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvidor.pets.android.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FcmWorker extends Worker {
    private static final String TAG = "FcmWorker";
    /**
     * A priority of 0 or less uses the default channel; anything higher uses the high channel.
     */
    private static final String CHANNEL_DEFAULT = "slc_channel_01";
    private static final String CHANNEL_HIGH = "slc_channel_02";
    public FcmWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        // This Data is the copy of the push payload built in FcmMessagingService.createInputData.
        schedulePushNotification(getInputData());
        // Reported whenever schedulePushNotification returns normally. A non-numeric "priority"
        // makes parseInt throw outside that method's try, so the exception leaves doWork.
        return Result.success();
    }
    private void schedulePushNotification(Data intentData) {
        Context appContext = getApplicationContext();
        String origin = intentData.getString("origin");
        // A second guard: the service already sends Helpshift pushes elsewhere, so this only
        // matters for work queued by other code.
        if (origin != null && origin.equals("helpshift")) {
            return;
        }
        String title = intentData.getString("title");
        String message = intentData.getString("message");
        String gameData = intentData.getString("gameData");
        String imageUrl = intentData.getString("image");
        String priorityStr = intentData.getString("priority");
        // With no "priority" key the value is 1, which counts as high. For example "0" or "-2"
        // selects the default channel and no max priority, unless an image overrides it on O and
        // later.
        int priority = 1;
        if (priorityStr != null) {
            priority = Integer.parseInt(priorityStr);
        }
        // The ID is random in the range 4000 to 4449, so a new push rarely replaces an earlier
        // one. It also serves as the PendingIntent request code, so each notification keeps its
        // own gameData extra, and one that reuses an id replaces it.
        int remoteNotificationId = 4000 + (int) (Math.random() * 450.0d);
        if (title == null || title.isEmpty()) {
            title = appContext.getResources().getString(R.string.game_name);
        }
        // Push data holds only strings, so the flag arrives as "true" or "false".
        boolean silentNotification = Boolean.parseBoolean(intentData.getString("silent_notification"));
        // Both conditions must hold: a silent push that has a message is still shown, and a
        // non-silent push with no message is shown without body text.
        if (message == null && silentNotification) {
            return;
        }
        try {
            // The class name is the application id plus ".UnityPlayerActivity", so it resolves
            // only when the id matches the activity's Java package. Otherwise
            // ClassNotFoundException is caught and no notification is posted.
            Intent baseIntent = new Intent(appContext, Class.forName(appContext.getPackageName() + ".UnityPlayerActivity"));
            if (gameData != null) {
                safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(baseIntent, "gameData", gameData);
            }
            Bitmap img = null;
            if (imageUrl != null) {
                // Blocks the worker thread during the download; if it fails the result is null and
                // the notification goes out without a picture.
                img = getImageFromUrl(imageUrl);
            }
            safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(baseIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The random id doubles as the request code, so each notification gets its own pending
            // intent and its own gameData.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, remoteNotificationId, baseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.app_icon);
            int notificationColor = appContext.getResources().getColor(R.color.notification_icon_background);
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A builder without a channel; the channel is set only on O and later, below. The
            // default sound, vibration and lights are all turned on.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext).setSmallIcon(R.drawable.android_notification_icon).setLargeIcon(largeIcon).setColor(notificationColor).setSound(ringtoneUri).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setAutoCancel(true).setContentText(message);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (img != null) {
                    // On O and later an image forces the high channel; for example priority "0"
                    // with a valid image still uses the high channel.
                    priority = 3;
                }
                // Called for every notification; registering an id that already exists refers to
                // the same channel rather than adding a new one.
                String channel = createNotificationChannel(notificationManager, priority);
                notificationBuilder.setChannelId(channel);
            }
            if (title != null) {
                notificationBuilder.setContentTitle(title);
            }
            if (img != null) {
                notificationBuilder.setLargeIcon(img);
                // The big-picture style shows the image, and bigLargeIcon(null) hides the large
                // icon in the expanded view.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(img).bigLargeIcon(null)).setPriority(NotificationCompat.PRIORITY_MAX);
            }
            // Because of the default of 1, pushes that send no priority also get max priority
            // here.
            if (priority > 0) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX).setVibrate(new long[]{1000});
            }
            notificationBuilder.setContentIntent(contentIntent);
            // Posting with an id that is already showing replaces that notification.
            notificationManager.notify(remoteNotificationId, notificationBuilder.build());
        } catch (Exception e) {
            Log.w(TAG, "Exception found " + e.toString() + " :: " + e.getStackTrace());
        }
    }
    /**
     * Connects and decodes the response body. It returns null on any exception or if the data does
     * not decode as an image, and the finally block disconnects whenever a connection was opened.
     */
    private Bitmap getImageFromUrl(String urlParam) {
        Bitmap img = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlParam);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                img = BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception while trying to parse " + urlParam + " as an image: " + e.toString() + " :: " + e.getStackTrace());
        } finally {
            if (connection != null) connection.disconnect();
        }
        return img;
    }
    /**
     * Maps priority above 0 to the high-importance "Alarms" channel and anything else to
     * "Default", then returns that channel's id.
     */
    private String createNotificationChannel(NotificationManager notificationManager, int priority) {
        CharSequence name;
        String channelId;
        int importance;
        if (priority > 0) {
            name = "Alarms";
            channelId = CHANNEL_HIGH;
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else {
            name = "Default";
            channelId = CHANNEL_DEFAULT;
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * Returns the same intent for chaining; a null intent yields a generated Intent and no flags
     * are set.
     */
    public static Intent safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    /**
     * Same behaviour as the activity's putExtra wrapper: it adds the extra to a non-null intent
     * and returns that intent.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }
}

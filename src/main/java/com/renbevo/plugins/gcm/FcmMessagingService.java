/*
 * Receives Firebase Cloud Messaging pushes and sends each one to one of two paths. If the app's
 * notifications-enabled preference is off, the push is dropped. Pushes whose "origin" is
 * "helpshift" go to HelpshiftUnity.handlePush. Any other push has its string payload copied into
 * WorkManager Data and queued as a one-time FcmWorker job, which builds the notification. Firebase
 * and Helpshift calls go through static wrappers that log, return early when DexBridge reports the
 * SDK disabled, and time the call with StartTimeStats. Exceptions during routing are only logged.
 */
package com.renbevo.plugins.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.renbevo.plugins.LocalNotificationsPlugin;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FcmMessagingService";

    /**
     * Only logs and records timing; the measure starts only if the SDK is enabled and is stopped
     * right away.
     */
    public FcmMessagingService() {
        Logger.d("FirebaseCloudMessaging|SafeDK: Execution> Lcom/renbevo/plugins/gcm/FcmMessagingService;-><init>()V");
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        Logger.d("FirebaseCloudMessaging|SafeDK: Execution> Lcom/renbevo/plugins/gcm/FcmMessagingService;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.google.firebase.messaging|Lcom/renbevo/plugins/gcm/FcmMessagingService;-><init>()V");
        startTimeStats.stopMeasure("Lcom/renbevo/plugins/gcm/FcmMessagingService;-><init>()V");
    }

    @Override public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + safedk_RemoteMessage_getFrom_baf59d4097f45f4b2b6e0a636062b5d7(remoteMessage));
        Context applicationContext = getApplicationContext();
        // The preferences file is named after the package; a missing key counts as enabled, so
        // notifications are on by default.
        SharedPreferences preferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
        if (!preferences.getBoolean(LocalNotificationsPlugin.NOTIFICATIONS_ENABLED_PREF, true)) {
            return;
        }

        try {
            // Every getData() call here goes through the wrapper, so each use logs and measures
            // again.
            String origin = (String) safedk_RemoteMessage_getData_9d251b7910efb1204077739c0aa86d5d(remoteMessage).get("origin");
            // The match is exact and case-sensitive, and a missing origin falls through to the
            // notification path.
            if (origin != null && origin.equals("helpshift")) {
                Log.d(TAG, "Got Helpshift push notification");
                // Call handlePush API with remoteMessage.getData()
                safedk_HelpshiftUnity_handlePush_b74c39182411b2532e62893c753b5eef(this,
                        safedk_RemoteMessage_getData_9d251b7910efb1204077739c0aa86d5d(remoteMessage));
            } else {
                Log.d(TAG, "Message data payload: " + safedk_RemoteMessage_getData_9d251b7910efb1204077739c0aa86d5d(remoteMessage));
                // The whole payload is copied; WorkManager Data has a size limit, and a payload
                // over it throws from build(), which the catch below absorbs.
                Data inputData = createInputData(safedk_RemoteMessage_getData_9d251b7910efb1204077739c0aa86d5d(remoteMessage));
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FcmWorker.class).setInputData(inputData).build();

                // The notification is built later on a WorkManager thread, which reads the same
                // keys from this Data.
                WorkManager workManager = WorkManager.getInstance();
                workManager
                        .beginWith(workRequest)
                        .enqueue();
            }

        } catch (Exception e) {
            // Any failure here drops the push with only this warning; nothing is retried.
            Log.w(TAG, "exception while posting notification");
        }
    }
    /**
     * Copies each key/value pair one to one, and an empty map gives empty Data.
     */
    private Data createInputData(Map<String, String> remoteMessageData) {
        Data.Builder builder = new Data.Builder();
        for (Map.Entry<String, String> entry : remoteMessageData.entrySet()) {
            builder.putString(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * Returns without doing anything when DexBridge reports Helpshift disabled; otherwise the call
     * is timed, and a throw skips stopMeasure.
     */
    public static void safedk_HelpshiftUnity_handlePush_b74c39182411b2532e62893c753b5eef(Context context, Map data) {
        Logger.d("HelpShift|SafeDK: Call> Lcom/helpshift/HelpshiftUnity;->handlePush(Landroid/content/Context;Ljava/util/Map;)V");
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.helpshift",
                "Lcom/helpshift/HelpshiftUnity;->handlePush(Landroid/content/Context;Ljava/util/Map;)V");
        HelpshiftUnity.handlePush(context, data);
        startTimeStats.stopMeasure("Lcom/helpshift/HelpshiftUnity;->handlePush(Landroid/content/Context;Ljava/util/Map;)V");
    }

    /**
     * When messaging is reported disabled, returns DexBridge's generated Map instead of calling
     * Firebase.
     */
    public static Map safedk_RemoteMessage_getData_9d251b7910efb1204077739c0aa86d5d(RemoteMessage remoteMessage) {
        Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getData()Ljava/util/Map;");
        if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
            return (Map) DexBridge.generateEmptyObject("Ljava/util/Map;");
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.google.firebase.messaging",
                "Lcom/google/firebase/messaging/RemoteMessage;->getData()Ljava/util/Map;");
        Map<String, String> data = remoteMessage.getData();
        startTimeStats.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getData()Ljava/util/Map;");
        return data;
    }

    /**
     * When messaging is reported disabled, returns a generated String, so the "From:" log line
     * still has a value.
     */
    public static String safedk_RemoteMessage_getFrom_baf59d4097f45f4b2b6e0a636062b5d7(RemoteMessage remoteMessage) {
        Logger.d("FirebaseCloudMessaging|SafeDK: Call> Lcom/google/firebase/messaging/RemoteMessage;->getFrom()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.google.firebase.messaging")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.google.firebase.messaging",
                "Lcom/google/firebase/messaging/RemoteMessage;->getFrom()Ljava/lang/String;");
        String from = remoteMessage.getFrom();
        startTimeStats.stopMeasure("Lcom/google/firebase/messaging/RemoteMessage;->getFrom()Ljava/lang/String;");
        return from;
    }
}

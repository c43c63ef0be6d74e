package com.renbevo.plugins;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Singleton through which the game schedules local notifications, posted later by
 * NotificationWorker, and switches notifications, local and push, on or off.
 */
public class LocalNotificationsPlugin extends UnityPlugin {

	/** Read from the preferences named after the package; a missing value means on. */
	public static final String NOTIFICATIONS_ENABLED_PREF = "notifications_enabled";

	private static LocalNotificationsPlugin instance;

	public static LocalNotificationsPlugin instance() {
		if (instance == null) {
			instance = new LocalNotificationsPlugin();
		}
		return instance;
	}

	private LocalNotificationsPlugin() {
		TAG = "LocalNotificationsPlugin";
	}

	/**
	 * Posts the notification after delaySeconds. id is the notification id, and ids 9001 to 9149
	 * get collect and ignore buttons; a priority above 0 makes it a high priority one.
	 */
	public void scheduleNotification(int id, long delaySeconds, String title, String message, String notificationType,
			String collectText, String ignoreText, int priority, String gameData, String image)
	{
		// Every value is stored as a string: the id goes under "type" and the priority as its
		// decimal text, so 1 becomes "1". A null image is accepted, as the tests pass one.
		Data inputData = new Data.Builder()
				.putString("type", String.valueOf(id))
				.putString("title", title)
				.putString("message", message)
				.putString("notification_type", notificationType)
				.putString("locCollectText", collectText)
				.putString("locIgnoreText", ignoreText)
				.putString("priority", String.valueOf(priority))
				.putString("gameData", gameData)
				.putString("image", image)
				.build();
		// The delay counts from enqueueing. Requests are not unique per id, so scheduling id 9001
		// twice runs two jobs. The later post then replaces the earlier notification with that id.
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
				.setInitialDelay(delaySeconds, TimeUnit.SECONDS)
				.setInputData(inputData)
				.build();
		// unityActivity is set only in onCreate, so this needs ActivityHelper.init to have run
		// first.
		WorkManager.getInstance(unityActivity).enqueue(workRequest);
	}

	/**
	 * apply writes to disk in the background, but readers in this process see the new value at
	 * once.
	 */
	public void setNotificationsEnabled(boolean enabled)
	{
		unityActivity.getSharedPreferences(unityActivity.getPackageName(), Context.MODE_PRIVATE)
				.edit()
				.putBoolean(NOTIFICATIONS_ENABLED_PREF, enabled)
				.apply();
	}
}

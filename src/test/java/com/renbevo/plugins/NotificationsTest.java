/*
 * Runs local and push notifications end to end under Robolectric. Scheduling goes through
 * WorkManager, which startWorkManager brings up by creating the startup provider, and posted
 * notifications are read back from the shadow notification manager. Tests then send the
 * notifications' pending intents and inspect the next started activity to see what the game would
 * receive. awaitWork polls in real time because the one-second delays are timed by the wall clock.
 */
package com.renbevo.plugins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvidor.pets.android.GameTestBase;
import com.fenvidor.pets.android.UnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.renbevo.plugins.gcm.FcmMessagingService;
import com.renbevo.plugins.gcm.FcmWorker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

public class NotificationsTest extends GameTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications;

	@Before
	public void startWorkManager() {
		// Android creates the manifest's providers at start; Robolectric leaves that to the test.
		Robolectric.setupContentProvider(InitializationProvider.class);
		// Posted notifications are read back from this shadow, by id or as a list.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Lets WorkManager's threads and the main looper, where it starts work, run until every job of
	 * the worker has finished. WorkManager times delays by the wall clock, which runs for real here.
	 */
	private void awaitWork(Class<?> worker) throws Exception {
		// Each of up to 1000 rounds idles the main looper 100 ms and sleeps 20 ms before the test
		// fails. The loop ends once at least one job tagged with the worker's class name exists
		// and all such jobs are finished. The emptiness check keeps it waiting until the work has
		// been enqueued.
		for (int i = 0; i < 1000; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get();
			if (!work.isEmpty() && work.stream().allMatch(w -> w.getState().isFinished())) return;
			Thread.sleep(20);
		}
		fail("the " + worker.getSimpleName() + " jobs did not finish");
	}

	private void schedule(int id, int priority) {
		// Each scheduled notification waits one second and carries feed=id as game data, so a
		// started intent shows which notification it came from.
		LocalNotificationsPlugin.instance().scheduleNotification(id, 1, "Dinner", "Your pet is hungry", "3",
				"Collect", "Ignore", priority, "feed=" + id, null);
	}

	/** Hands FcmMessagingService a push as FCM does, its data given as key, value, key, value. */
	private static void receivePush(String... data) {
		Bundle push = new Bundle();
		// Fills the bundle pairwise: data[0] is a key, data[1] its value, and so on.
		for (int i = 0; i < data.length; i += 2) push.putString(data[i], data[i + 1]);
		Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(push));
	}

	private Intent nextStarted() {
		// Runs queued main-thread work first, so a start it triggers is recorded before the next
		// started activity is read.
		shadowOf(getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void localNotificationIsPostedAndItsTapOpensTheGame() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		schedule(9001, 1);
		awaitWork(NotificationWorker.class);
		// Posted again before the first was tapped: the tap brings the newer game data.
		LocalNotificationsPlugin.instance().scheduleNotification(9001, 1, "Dinner", "Your pet is hungry", "3",
				"Collect", "Ignore", 1, "feed=again", null);
		awaitWork(NotificationWorker.class);

		// Both schedules used id 9001, so a single notification is read under that id. With
		// priority 1 it sits on the 02 channel.
		Notification posted = notifications.getNotification(9001);
		assertEquals("Dinner", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your pet is hungry", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("slc_channel_02", posted.getChannelId());
		// Sending the content intent does what a tap on the notification would.
		posted.contentIntent.send();
		Intent game = nextStarted();
		assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("feed=again", game.getStringExtra("gameData"));
		assertEquals("3", game.getStringExtra("notification_type"));
	}

	@Test
	public void collectRangeHasActionsAndDismissOnlyCancels() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		// 9000 and 9150 sit just outside the 9001 to 9149 range that gets buttons, and 9001 and
		// 9149 are its two ends. Priority 0 puts them on the 01 channel.
		for (int id : new int[] {9000, 9001, 9149, 9150}) schedule(id, 0);
		awaitWork(NotificationWorker.class);

		assertNull(notifications.getNotification(9000).actions);
		assertNull(notifications.getNotification(9150).actions);
		assertEquals("slc_channel_01", notifications.getNotification(9000).getChannelId());
		// Actions are ordered ignore first, collect second.
		Notification.Action collect = notifications.getNotification(9149).actions[1];
		assertEquals("Collect", collect.title.toString());
		collect.actionIntent.send();
		assertEquals("feed=9149", nextStarted().getStringExtra("gameData"));
		// Collect both opens the game with that notification's data and removes the notification.
		assertNull("collecting leaves the notification", notifications.getNotification(9149));
		Notification.Action dismiss = notifications.getNotification(9001).actions[0];
		assertEquals("Ignore", dismiss.title.toString());
		dismiss.actionIntent.send();
		// Ignore starts nothing and only removes the notification.
		assertNull(nextStarted());
		assertNull(notifications.getNotification(9001));
	}

	@Test
	public void switchedOffNothingIsPosted() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		// Switched off, the scheduled job still finishes but posts nothing. The same switch keeps
		// a push from enqueuing any FcmWorker job.
		LocalNotificationsPlugin.instance().setNotificationsEnabled(false);
		schedule(5, 1);
		awaitWork(NotificationWorker.class);
		assertEquals(0, notifications.size());

		receivePush("message", "Come back");
		shadowOf(getMainLooper()).idle();
		assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(FcmWorker.class.getName()).get().isEmpty());
	}

	@Test
	public void pushIsPostedAndItsTapOpensTheGame() throws Exception {
		// A push carrying a message and game data is posted by an FcmWorker job. Its content
		// intent is read from the shadow without being sent.
		receivePush("from", "1234", "title", "Pets", "message", "Your pet misses you", "gameData", "visit=1");
		awaitWork(FcmWorker.class);

		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Your pet misses you", posted.extras.getString(Notification.EXTRA_TEXT));
		Intent game = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("visit=1", game.getStringExtra("gameData"));
	}

	@Test
	public void helpshiftAndSilentPushesPostNothing() throws Exception {
		// A push with the helpshift origin is logged under its own tag and enqueues no worker. A
		// silent push does run an FcmWorker job, but that job posts nothing.
		receivePush("origin", "helpshift", "message", "We answered");
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("Helpshift").get(0).msg.contains("We answered"));
		assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(FcmWorker.class.getName()).get().isEmpty());

		receivePush("silent_notification", "true");
		awaitWork(FcmWorker.class);
		assertEquals(0, notifications.size());
	}
}

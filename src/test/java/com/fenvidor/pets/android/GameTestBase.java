/*
 * Base for the Robolectric tests. launch drives the game's activity through start-up and keeps the
 * controller, so subclasses can later pause it, resume it or hand it new intents. After every
 * test, clearStatics uses reflection to null the plugin singletons, the deep-link plugin's stored
 * static values, WorkManager's instances and the startup initializer's instance, so the next test
 * builds them afresh.
 */
package com.fenvidor.pets.android;

import android.content.Intent;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.renbevo.helpers.ActivityHelper;
import com.renbevo.plugins.AppRaterPlugin;
import com.renbevo.plugins.DeeplinkPlugin;
import com.renbevo.plugins.DeviceIdPlugin;
import com.renbevo.plugins.FacebookPlugin;
import com.renbevo.plugins.InstalledAppsPlugin;
import com.renbevo.plugins.IntentPlugin;
import com.renbevo.plugins.LoadingDialogPlugin;
import com.renbevo.plugins.LocalNotificationsPlugin;
import com.renbevo.plugins.SharePlugin;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Launches the game's activity as Android does; the singletons that outlive a test in Robolectric's
 * class loader are cleared after each one, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected ActivityController<UnityPlayerActivity> controller;

	protected UnityPlayerActivity launch(Intent intent) {
		// setup takes the activity through create, start and resume, so its start-up work has run
		// by the time launch returns.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
		return controller.get();
	}

	@After
	public void clearStatics() throws Exception {
		for (Class<?> c : new Class<?>[] {ActivityHelper.class, AppRaterPlugin.class, DeeplinkPlugin.class,
				DeviceIdPlugin.class, FacebookPlugin.class, InstalledAppsPlugin.class, IntentPlugin.class,
				LoadingDialogPlugin.class, LocalNotificationsPlugin.class, SharePlugin.class}) {
			clear(c, "instance");
		}
		clear(DeeplinkPlugin.class, "installReferrer");
		clear(DeeplinkPlugin.class, "uriData");
		clear(WorkManagerImpl.class, "sDefaultInstance");
		clear(WorkManagerImpl.class, "sDelegatedInstance");
		clear(AppInitializer.class, "sInstance");
	}

	/**
	 * Sets a static field, private or not, to null. A misspelt field name fails with
	 * NoSuchFieldException rather than being skipped.
	 */
	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}

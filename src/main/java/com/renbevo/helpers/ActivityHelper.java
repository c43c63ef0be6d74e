/*
 * Fans the host activity's lifecycle, intent, result, permission and click callbacks out to a
 * fixed set of plugin singletons. init has to run first: it builds the array of nine plugins and
 * hands each the activity and player through onCreate. Every later callback then walks that same
 * array in the same order. Until init runs the array is empty, so forwarded callbacks reach no
 * plugin.
 */
package com.renbevo.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renbevo.plugins.AppRaterPlugin;
import com.renbevo.plugins.DeeplinkPlugin;
import com.renbevo.plugins.DeviceIdPlugin;
import com.renbevo.plugins.FacebookPlugin;
import com.renbevo.plugins.InstalledAppsPlugin;
import com.renbevo.plugins.IntentPlugin;
import com.renbevo.plugins.LoadingDialogPlugin;
import com.renbevo.plugins.LocalNotificationsPlugin;
import com.renbevo.plugins.SharePlugin;
import com.renbevo.plugins.UnityPlugin;
import com.unity3d.player.UnityPlayer;

/**
 * Singleton that starts every plugin with the activity and the player, and hands the activity's
 * callbacks on to them.
 */
public class ActivityHelper {

	private static ActivityHelper instance;

	public static ActivityHelper instance() {
		if (instance == null) {
			instance = new ActivityHelper();
		}
		return instance;
	}

	/**
	 * Starts as an empty array rather than null, so a callback that arrives before init loops over
	 * nothing instead of throwing a NullPointerException.
	 */
	private UnityPlugin[] plugins = new UnityPlugin[0];

	private ActivityHelper() {}

	public void init(Activity activity, UnityPlayer unityPlayer)
	{
		// Each call to init builds a new array from the plugins' singleton accessors. Calling it
		// again replaces the list and runs onCreate on each plugin again with the new activity and
		// player.
		plugins = new UnityPlugin[] {
			AppRaterPlugin.instance(),
			DeeplinkPlugin.instance(),
			DeviceIdPlugin.instance(),
			FacebookPlugin.instance(),
			InstalledAppsPlugin.instance(),
			IntentPlugin.instance(),
			LoadingDialogPlugin.instance(),
			SharePlugin.instance(),
			LocalNotificationsPlugin.instance()
		};
		for (UnityPlugin plugin : plugins) {
			plugin.onCreate(activity, unityPlayer);
		}
	}

	public void onStart() {
		for (UnityPlugin plugin : plugins) plugin.onStart();
	}

	public void onStop() {
		for (UnityPlugin plugin : plugins) plugin.onStop();
	}

	public void onPause() {
		for (UnityPlugin plugin : plugins) plugin.onPause();
	}

	public void onResume() {
		for (UnityPlugin plugin : plugins) plugin.onResume();
	}

	public void onDestroy() {
		for (UnityPlugin plugin : plugins) plugin.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		for (UnityPlugin plugin : plugins) plugin.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (UnityPlugin plugin : plugins) plugin.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (UnityPlugin plugin : plugins) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onClick(View v) {
		for (UnityPlugin plugin : plugins) plugin.onClick(v);
	}
}

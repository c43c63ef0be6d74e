package com.fenvidor.pets.android;

import android.content.Intent;
import android.net.Uri;

import androidx.startup.InitializationProvider;

import com.renbevo.plugins.DeeplinkPlugin;
import com.renbevo.plugins.DeviceIdPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the game: launches UnityPlayerActivity under Robolectric from the launch intent given as
 * -Dintent.action, -Dintent.data and -Dextra.NAME=VALUE, then reads the plugins as the game's
 * scripts do and prints what they answer. Run it with mvn -q test -Dtest=StartGame.
 */
public class StartGame extends GameTestBase {

	@Test
	public void start() {
		// Android creates the manifest's providers at start; Robolectric leaves that to us.
		Robolectric.setupContentProvider(InitializationProvider.class);
		// Without -Dintent.action the launch uses ACTION_MAIN, as the launcher would.
		Intent intent = new Intent(System.getProperty("intent.action", Intent.ACTION_MAIN));
		if (System.getProperty("intent.data") != null) intent.setData(Uri.parse(System.getProperty("intent.data")));
		for (String name : System.getProperties().stringPropertyNames()) {
			// The six characters of "extra." are dropped, so -Dextra.gameData=feed=1 becomes the
			// string extra "gameData" with value "feed=1". Every extra is a String.
			if (name.startsWith("extra.")) intent.putExtra(name.substring(6), System.getProperty(name));
		}
		launch(intent);

		// Read after launch, because the plugins only see the intent once the activity has been
		// created.
		DeeplinkPlugin deeplink = DeeplinkPlugin.instance();
		DeviceIdPlugin device = DeviceIdPlugin.instance();
		// Each getter is called once. As DeeplinkPluginTest shows, getNotificationData and
		// getSwipedNotification return null on a second call.
		System.out.println("DeeplinkPlugin.getAction:             " + deeplink.getAction());
		System.out.println("DeeplinkPlugin.getNotificationData:   " + deeplink.getNotificationData());
		System.out.println("DeeplinkPlugin.getSwipedNotification: " + deeplink.getSwipedNotification());
		System.out.println("DeeplinkPlugin.getReferal:            " + deeplink.getReferal());
		System.out.println("DeviceIdPlugin.getDeviceId:           " + device.getDeviceId());
		System.out.println("DeviceIdPlugin.getAndroidVersion:     " + device.getAndroidVersion());
		System.out.println("DeviceIdPlugin.getVersionCode:        " + device.getVersionCode());
		System.out.println("DeviceIdPlugin.getCountry:            " + device.getCountry());
		System.out.println("DeviceIdPlugin.isEmulator:            " + device.isEmulator());
	}
}

package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the plugins: holds the activity and the player that ActivityHelper hands over, and the
 * activity callbacks that ActivityHelper forwards, which do nothing unless a plugin overrides them.
 */
public class UnityPlugin {

	/**
	 * One static field is shared by every subclass, so a plugin constructor that assigns it
	 * changes it for all plugins; the last one built wins.
	 */
	protected static String TAG = "UnityPlugin";

	protected Activity unityActivity;
	protected UnityPlayer unityPlayer;

	/**
	 * An override must call super, or unityActivity and unityPlayer stay null for every other
	 * method of that plugin.
	 */
	public void onCreate(Activity _unityActivity, UnityPlayer _unityPlayer)
	{
		unityActivity = _unityActivity;
		unityPlayer = _unityPlayer;
	}

	public void onStart() {}

	public void onStop() {}

	public void onPause() {}

	public void onResume() {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

	public void onClick(View v) {}

	protected Context getRootContext()
	{
		// Null until onCreate has run.
		return unityActivity;
	}

	/**
	 * Whether the device's API level is at least sdk.
	 */
	protected boolean allowedSDK(int sdk)
	{
		// For example, allowedSDK(26) is true on a device at API level 26 or above.
		return Build.VERSION.SDK_INT >= sdk;
	}
}

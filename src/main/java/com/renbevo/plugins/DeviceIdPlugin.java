/*
 * Collects device and app identifiers once in onCreate (the ANDROID_ID secure setting, the package
 * versionName, the Wi-Fi MAC address and an emulator check) and returns them from getters. The
 * cached getters return null or their initial defaults if called before onCreate. The emulator
 * flag is set by the detector's callback, so isEmulator reports false until that callback runs.
 * The SDK level and the two country lookups are computed on each call.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;

import com.amplitude.api.DeviceInfo;
import com.framgia.android.emulator.EmulatorDetector;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceIdPlugin extends UnityPlugin {
	private String uuid;
	private String macAddress = "";
	private String versionName = "";
	private String google_ad_id = "";
	
	private Context context;
	private boolean _isEmulator = false;

	
	private static DeviceIdPlugin instance;
	
	public static DeviceIdPlugin instance() {
		if (instance == null) {
			instance = new DeviceIdPlugin();
		}
		return instance;
	}
	private DeviceIdPlugin(){
		TAG = "DeviceIdPlugin";
	}
	
	
	public void onCreate(Activity _unityActivity,UnityPlayer _unityPlayer)
	{
		super.onCreate(_unityActivity,_unityPlayer);
		
		final String android_id = android.provider.Settings.Secure.getString(_unityActivity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		uuid = android_id;
		
		
		//Grab the current version
		try {
			PackageInfo pInfo = _unityActivity.getPackageManager().getPackageInfo(_unityActivity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			// Any failure in the package lookup falls back to "1.0".
			versionName  ="1.0";//pick a really low number
		}

		
		//Grab the mac address
		final WifiManager wifiManager = (WifiManager)_unityActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final String macAddress = wifiManager.getConnectionInfo().getMacAddress();
		// Stored as "" instead of null, so getMacAddress never returns null after onCreate.
		if(macAddress == null) {
			this.macAddress = "";
		} else {
			this.macAddress = macAddress;
		}
		
		// Detect if emuator
		context = getRootContext();
		// Without a root context, detection is skipped and _isEmulator stays false.
		if(context == null) {
			return;
		}
		EmulatorDetector.with(context)
		.addPackageName("com.google.android.launcher.layouts.genymotion")
		.addPackageName("com.bluestacks")
		.addPackageName("com.bluestacks.appmart")
		.addPackageName("com.bignox.app")
		.addPackageName("com.vphone.launcher")
		.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
			@Override
			public void onResult(boolean isEmulator) {
				_isEmulator = isEmulator;
			}
		});
	}
	
	public String getDeviceId()
	{
		return uuid;
	}
	
	public String getAndroidVersion()
	{
		// The SDK level as a string, for example 26 becomes "26".
		return android.os.Build.VERSION.SDK_INT+"";
	}
	
	/**
	 * Returns the versionName string, such as "1.0", and not the package's numeric version code.
	 */
	public String getVersionCode()
	{
		return versionName;
	}

	public String getMacAddress() {
		return macAddress;
	}
	
	public String getCountry() {
		// Builds a new Amplitude DeviceInfo on every call instead of caching one.
		DeviceInfo deviceInfo = new DeviceInfo(unityActivity);
		return deviceInfo.getCountry();
	}
	
	public String getCountryFromLocale() {		
		// Uses the default locale's region, which is "" when that locale has no country.
		return Locale.getDefault().getCountry();
	}
	

	
	public boolean isEmulator() {
		return _isEmulator;
	}
}

/*
 * Lets the Unity side check which apps from a caller-supplied list are on the device, and open a
 * given app. When the package has no launch intent, it opens that package's store page instead.
 * instance() creates one shared object on its first call, and every method works through the
 * activity held in unityActivity. The open methods assemble their intent through the static
 * helpers at the bottom of the class. Each helper writes a debug log line and then forwards to the
 * matching Intent or Activity call.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class InstalledAppsPlugin extends UnityPlugin {
	
	/**
	 * Created lazily by instance() on first use and handed back on every later call.
	 */
	private static InstalledAppsPlugin instance = null;
	
	public static InstalledAppsPlugin instance(){
		
		if(instance == null)
		{
			instance = new InstalledAppsPlugin();
		}
		
		return instance;
	}
	
	private InstalledAppsPlugin()
	{
		super();
		// TAG is read inside the static helper near the end of this class, so it is a static field
		// shared with the other plugin classes. Whichever plugin constructor ran last decides the
		// tag in use.
		TAG = "InstalledAppsPlugin"; 
	 }
	
	@Override
	public void onCreate(Activity activity, UnityPlayer uPlayer)
	{
		Log.i(TAG,"InstalledAppsPlugin::onCreate");
		super.onCreate(activity, uPlayer);
	}
	
	/**
	 * Returns one character per requested name, in the caller's order: "1" if the package is
	 * installed and "0" if not. For example, ["a","b","c"] with only "c" installed gives "001",
	 * and an empty array gives "".
	 */
	public String checkInstalledApps(String[] packageNames)
	{
		Log.i(TAG,"InstalledAppsPlugin::getInstalledApps");
		
		// The list is a view over the caller's array, so contains and indexOf search the requested
		// names directly. Each lookup is linear, so the total cost grows with installed apps times
		// requested names.
		List<String> packageList = Arrays.asList(packageNames);
		
		Context ctx = unityActivity.getApplicationContext();
		PackageManager apm = ctx.getPackageManager();
		boolean[] result = new boolean[packageNames.length];
	        
	      // Flags 0 asks for basic information on each application the package manager reports.
	      // Each package name found is matched against the request.
	      List<ApplicationInfo> pcks = apm.getInstalledApplications(0);
	      for (ApplicationInfo ainfo : pcks) {
	    	  
	    	  String pack = ainfo.packageName;
	    	  
	    	  if (packageList.contains(pack)) {
	    		  
	    		  // indexOf returns the first position only, so a name given twice marks only its
	    		  // first slot. For example, ["x","x"] with x installed gives "10".
	    		  result[packageList.indexOf(pack)] = true;
	    		  Log.i(TAG, "-----> Game: " + pack + " - installed");
	    	  }
	      }
	      StringBuilder sb = new StringBuilder();
	      for(int i = 0; i < result.length; ++i)
	    	  if(result[i])
	    		  sb.append("1");
	    	  else	  
	    		  sb.append("0");
	      return sb.toString();
	}
	
	public void openApp(String pack, String referrer)
	{		
		// A null pack throws NullPointerException here, before any intent is built.
		pack = pack.trim();
		
		Context ctx = unityActivity.getApplicationContext();
		PackageManager apm = ctx.getPackageManager();
		// Returns null when the package is not installed or has no launcher activity. That null is
		// what chooses the store-page branch.
		Intent aIntent = apm.getLaunchIntentForPackage(pack);
		if(aIntent != null) { //If App is installed
			// FLAG_ACTIVITY_NEW_TASK opens the target app in its own task rather than stacking it
			// on the game's task.
			safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(aIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			// The referrer is passed as a plain string extra, even when it is null or empty.
			safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(aIntent, "referrer", referrer);
		}
		else{
			aIntent = new Intent(Intent.ACTION_VIEW);			
			safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(aIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

			String uri = "market://details?id=" + pack;
			
			if(referrer != null && referrer.length() > 0)
			{
				try{
					// If encoding throws, the exception is swallowed and the URI is left without a
					// referrer parameter.
					referrer = URLEncoder.encode(referrer, "UTF-8");
					uri += "&referrer=" + referrer;
				}catch(UnsupportedEncodingException e){}
			}
			
			Log.i(TAG, "OpenApp market uri:" + Uri.parse(uri));
			safedk_Intent_setData_4e47bd7213b3cd11747152f22aeac757(aIntent, Uri.parse(uri));
			
		}
		
		// If nothing on the device handles the intent, nothing opens and the game goes on.
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(unityActivity, aIntent);
	}
	
	public void openAppKindle(String pack)
	{		
		pack = pack.trim();
		
		Context ctx = unityActivity.getApplicationContext();
		PackageManager apm = ctx.getPackageManager();
		Intent aIntent = apm.getLaunchIntentForPackage(pack);
		if(aIntent != null) { //If App is installed
			safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(aIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else{
			aIntent = new Intent(Intent.ACTION_VIEW);			
			safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(aIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			safedk_Intent_setData_4e47bd7213b3cd11747152f22aeac757(aIntent, Uri.parse("amzn://apps/android?p=" + pack));
		}
		
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(unityActivity, aIntent);
	}

    /**
     * The null guard turns a missing intent into a silent no-op, and an intent that no app
     * handles is only logged.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
            return;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + intent, e);
        }
    }

    /**
     * Returns the same intent after adding the flags. On a null intent it returns whatever
     * DexBridge.generateEmptyObject produces instead of throwing. Callers in this class ignore the
     * return value and rely on the change to the intent they passed in.
     */
    public static Intent safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(Intent intent, int i){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.addFlags(i);
    }

    /**
     * Adds a string extra and returns the intent, with the same null handling as the addFlags
     * helper.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String s, String s1){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.putExtra(s, s1);
    }

    /**
     * Sets the data URI and returns the intent, with the same null handling as the addFlags
     * helper.
     */
    public static Intent safedk_Intent_setData_4e47bd7213b3cd11747152f22aeac757(Intent intent, Uri uri){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setData(Landroid/net/Uri;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.setData(uri);
    }
}

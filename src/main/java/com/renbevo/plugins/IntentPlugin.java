/*
 * Shares text and an optional image file to Twitter from Unity by sending an ACTION_SEND intent
 * aimed straight at a Twitter activity. showIntent checks the network name and the image path.
 * isTwitterInstalled confirms that a Twitter activity answers a generic send intent.
 * showTwitterIntent then looks up that activity's class name and starts it with the content. One
 * shared object comes from instance(), and its methods use unityActivity both for package manager
 * queries and to start activities or broadcasts. The static helpers at the end write a debug log
 * line and forward to the matching Intent or Activity call.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class IntentPlugin extends UnityPlugin{
	
	public static final int GAME_REQUEST_WRITE_CALENDAR = 5161086;
	/**
	 * showIntent converts its string argument to one of these constants by exact name. Only
	 * TWITTER leads to any action.
	 */
	public enum Network {TWITTER, GOOGLE_PLUS};
	
	private static IntentPlugin instance = null;
	private SimpleDateFormat sdf;
	private File intentFile;
	private String intentText;
	private String title = "";
	private String description = "";
	private String beginTime = "";
	private String endTime = "";
	private String machineName;
		
	/**
	 * Every exception inside is caught and logged, so a bad argument never reaches the Unity
	 * caller. For example, "FACEBOOK" makes valueOf throw IllegalArgumentException, which is only
	 * logged, and nothing is shared.
	 */
	public void showIntent(final String networkStr, final String text, final String img)
	{	
		
		try
		{
			Log.i(TAG, "showIntent <network: " + networkStr + ", text:" + text + ", img:" + img + " >");
			
			if(networkStr == null)
				return;
			
			// A null path, or a path whose file does not exist, leaves file null. In that case
			// only the text is shared.
			File  aux = null;
            if(img != null)aux = new File(img);
			File file = null; 
			if(aux != null)       
				if(!aux.exists())
		            Log.i(TAG, "File doesn't exists <" + img + ">");
				else
	            	file = aux;
			
			// valueOf is case-sensitive: "TWITTER" works, but "twitter" throws and ends in the
			// catch below.
			Network network = Network.valueOf(networkStr);
			
	        switch (network) {
	        case TWITTER:
	        	if (isTwitterInstalled()) {
                   showTwitterIntent(text, file);
	        	}
                break;
	        // GOOGLE_PLUS and any other constant end here and nothing is shared.
	        default:
		    
	        }	
		}		
		catch(Exception e)	
		{
		   Log.i(TAG, e.toString());
		}
	}
		
	public boolean isTwitterInstalled() {
		String tweetPackageName = getPackageName(Network.TWITTER);		

		return isPackageInstalled(tweetPackageName);
	}
	
	/**
	 * Returns "" for any network other than TWITTER.
	 */
	private String getPackageName(Network network)
	{		
		 switch (network)
	     {
	     	case TWITTER:
	     		return "com.twitter.android";
	     	default:
	     		return "";
	     }
	}
		
	private String getActivityName(Network network)
	{
		String packageStr = getPackageName(network);
		Intent intent = new Intent(Intent.ACTION_SEND);
		safedk_Intent_setType_2c6cf40cea6f6cb27bf529de9a81db02(intent, "*/*");
		
		PackageManager pm = unityActivity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for(final ResolveInfo app : activityList) 
        {
            if(app.activityInfo.packageName.contains(packageStr))
            {
            	Log.i(TAG, "resolveInfo.activityInfo.packageName: " + app.activityInfo.packageName);
            	Log.i(TAG, "resolveInfo.activityInfo.name: " + app.activityInfo.name);
            	return app.activityInfo.name;
            }
        }
		return "";		
	}
	
	private void showTwitterIntent(String text, File img)
	{
		Log.i(TAG, "begin showTwitterIntent!!");
		// Both lookups run a separate package manager query, so the send-capable activity list is
		// read twice per share: once here and once in isTwitterInstalled.
		startActivity(text, img, getPackageName(Network.TWITTER), getActivityName(Network.TWITTER));
		Log.i(TAG, "end showTwitterIntent!!");
	}
	
	/**
	 * Builds the share intent with the text and, if present, the image as a file Uri in
	 * EXTRA_STREAM. It then names the exact package and class, so no app chooser is shown.
	 */
	private void startActivity(String text, File img, String packageName, String className)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		safedk_Intent_setType_2c6cf40cea6f6cb27bf529de9a81db02(share, "*/*");
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(share, Intent.EXTRA_TEXT, text);
		if(img != null)
			safedk_Intent_putExtra_5dc3696722178527a4a5d1e3c4427352(share, Intent.EXTRA_STREAM, Uri.fromFile(img));
	    
		//Target the app's activity directly to avoid showing the chooser menu
	    safedk_Intent_setClassName_6a64978201389e5c74191fab227b146b(share, packageName, className);
	    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(unityActivity, share); 
	}
	
	private boolean isPackageInstalled(String packagename) 
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		safedk_Intent_setType_2c6cf40cea6f6cb27bf529de9a81db02(intent, "*/*");
		
		PackageManager pm = unityActivity.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for(final ResolveInfo app : activityList) 
        {
            if(app.activityInfo.packageName.contains(packagename))
            {
            	Log.i(TAG, "resolveInfo.activityInfo.packageName: " + app.activityInfo.packageName);
            	Log.i(TAG, "resolveInfo.activityInfo.name: " + app.activityInfo.name);
            	return true;
            }
        }
		return false;
	}
	
	private void mediaScanIntent(String uri)
	{
		//Running MediaScanner on the file
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(uri);
	        safedk_Intent_setData_4e47bd7213b3cd11747152f22aeac757(scanFileIntent, Uri.fromFile(file));
	        safedk_Activity_sendBroadcast_6ee5dce66c57dfd2168b105094e2bba4(unityActivity, scanFileIntent);
		}
		else 
		{
			Uri uriPath = Uri.parse("file://"+ uri);
			Intent scanMediaFileIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uriPath);
			safedk_Activity_sendBroadcast_6ee5dce66c57dfd2168b105094e2bba4(unityActivity, scanMediaFileIntent);
		}		
	}
	
	public static IntentPlugin instance()
	{
		if(instance == null)
		{
			instance = new IntentPlugin();
		}		
		return instance;
	}
	
	private IntentPlugin()
	{
		super();
		// TAG is the shared static field described in the helper notes below, so this assignment
		// also changes the tag seen by the other plugins.
		TAG = "GB: [IntentPlugin]";
		// Month/day/year pattern, built once per instance.
		sdf = new SimpleDateFormat("MM/dd/yyyy");
	}
	
	@Override
	public void onCreate(Activity activity, UnityPlayer uPlayer)
	{
		super.onCreate(activity, uPlayer);		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();	    
	}
	
    /**
     * A null intent sends nothing. Otherwise the broadcast is sent from the activity.
     */
    public static void safedk_Activity_sendBroadcast_6ee5dce66c57dfd2168b105094e2bba4(Activity activity, Intent intent){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->sendBroadcast(Landroid/content/Intent;)V");
        if(intent == null)
            return;
        activity.sendBroadcast(intent);
    }

    /**
     * This version does not catch ActivityNotFoundException. If the named Twitter activity is
     * missing, the exception rises through showTwitterIntent and is logged by the catch in
     * showIntent.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
            return;
        activity.startActivity(intent);
    }

    /**
     * Each helper from here on returns the same intent after the change. On a null intent it
     * returns whatever DexBridge.generateEmptyObject produces instead of throwing.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String s, String s1){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.putExtra(s, s1);
    }

    /**
     * Used for EXTRA_STREAM, where the value is the image's file Uri.
     */
    public static Intent safedk_Intent_putExtra_5dc3696722178527a4a5d1e3c4427352(Intent intent, String s, Parcelable parcelable){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Landroid/os/Parcelable;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.putExtra(s, parcelable);
    }

    /**
     * Sets the explicit component. An empty class name from getActivityName is passed through
     * unchanged.
     */
    public static Intent safedk_Intent_setClassName_6a64978201389e5c74191fab227b146b(Intent intent, String s, String s1){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setClassName(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.setClassName(s, s1);
    }

    public static Intent safedk_Intent_setData_4e47bd7213b3cd11747152f22aeac757(Intent intent, Uri uri){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setData(Landroid/net/Uri;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.setData(uri);
    }

    public static Intent safedk_Intent_setType_2c6cf40cea6f6cb27bf529de9a81db02(Intent intent, String s){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setType(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        return intent.setType(s);
    }
}

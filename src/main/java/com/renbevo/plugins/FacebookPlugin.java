/*
 * Reads an inbound app link from the launch Intent when the plugin is created, but only logs it.
 * It also asks the Facebook SDK for deferred app link data and forwards any target URI to
 * DeeplinkPlugin under the "facebookDeferred" key, where it waits to be read through getAction.
 * shareDialog records the game object name and builds link share content from the two URLs.
 * messageDialog always returns false.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.facebook.share.model.ShareLinkContent;
import com.unity3d.player.UnityPlayer;

public class FacebookPlugin extends UnityPlugin {
	/**
	 * This static TAG belongs to this class, so its log lines carry the "GB: " prefix rather than
	 * the inherited tag.
	 */
	private static String TAG = "GB: "+FacebookPlugin.class.getSimpleName();
	private  String GAME_OBJECT_NAME; 
	Activity _unityActivity;
	private String appId = "YOUR_FACEBOOK_APP_ID";

	private static FacebookPlugin instance;
	
	public static FacebookPlugin instance() {
		Log.i(TAG, "FacebookPlugin::instance()");
		
		if (instance == null) {
			instance = new FacebookPlugin();	
		}
		
		return instance;
	}
	private FacebookPlugin() {}


	public void onCreate(Activity _unityActivity,UnityPlayer _unityPlayer)
	{
		super.onCreate(_unityActivity,_unityPlayer);
		Log.i(TAG, "FacebookPlugin::onCreate");
		InitAppLinkCallBack();
	}


public boolean shareDialog (final String gameObjectName,final String contentUrl,final String imageUrl) 
{
	GAME_OBJECT_NAME = gameObjectName;
    Log.i(TAG, "FacebookPlugin::shareDialog( "+gameObjectName+", "+contentUrl+", "+imageUrl+" )");

   // Uri.parse does not validate its input, so malformed URLs still produce content, but a null
   // string throws. The method returns true whenever building succeeds.
   ShareLinkContent shareContent = new ShareLinkContent.Builder()
   .setImageUrl(Uri.parse(imageUrl))
   .setContentUrl(Uri.parse(contentUrl))
   .build();

    return true;        
}





public boolean messageDialog (final String gameObjectName,final String url,final String contentUrl) 
{
    return false;        
}


public void InitAppLinkCallBack()
{
	// Below API 26, no app link is read at all.
	if (!allowedSDK(Build.VERSION_CODES.O)) { return; }
	
	
	Log.i(TAG, "InitAppLinkCallBack");
	Log.i(TAG, "FacebookPlugin::InitAppLinkCallBack");
	// The target URL is only logged here and is not passed to DeeplinkPlugin.
	Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(unityActivity.getApplicationContext(), unityActivity.getIntent());
	if (targetUrl != null) {
		  Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
	}
	
		try {
			// The completion handler is called later by the SDK, so the result reaches
			// DeeplinkPlugin after onCreate has returned.
			AppLinkData.fetchDeferredAppLinkData(unityActivity.getApplicationContext(),
			        new AppLinkData.CompletionHandler() {
			            @Override
			            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

			            	// A null result means there is no deferred link, so nothing is stored.
			            	if (appLinkData == null) {
			            		  return;
			            	}
			            	// Process app link data
			            	Log.i(TAG, "Deferred AppLink: " + appLinkData.getTargetUri());
			            
			            	// instance() creates DeeplinkPlugin if needed, and setDeferredLink
			            	// overwrites any earlier "facebookDeferred" entry.
			            	DeeplinkPlugin.instance().setDeferredLink(appLinkData.getTargetUri(),"facebookDeferred");

			            }
					});
		} catch (Exception e) {
			// Any exception from the fetch is logged and swallowed, so onCreate always completes.
			Log.i(TAG, "Probably we need to wait until Facebook has initialized to fetch deeplink data.");

		}
}


}

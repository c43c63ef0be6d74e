/*
 * Gathers launch data from the activity's current Intent (a VIEW deeplink, notification extras and
 * a referrer) and holds it until the Unity side reads it through the getters.
 * executeDeeplinkFetching runs on create and on every resume. Each fetch step skips an Intent that
 * already carries the "processed" extra, and the last step adds that extra, so each Intent is read
 * once. Deeplinks are stored in a map keyed by source type and stay pending until notifyConsumed
 * marks them processed. Static installReferrer and uriData can be set before the instance exists.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.renbevo.plugins.deeplink.DeeplinkAction;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeeplinkPlugin extends UnityPlugin {
	
	private static DeeplinkPlugin instance;

	public static DeeplinkPlugin instance() {
		if (instance == null) {
			instance = new DeeplinkPlugin();
		}
		
		return instance;
	}
	
	private static Uri uriData;
	
	private String notificationData = "";
	private String swipedNotification = "";
	private String referal = "";
	private static String installReferrer;
	/**
	 * Keyed by source type: "native" for VIEW intents, or whatever type setDeferredLink is given.
	 * Holds at most one action per type.
	 */
	private HashMap<String,DeeplinkAction> actions;


	private DeeplinkPlugin() {
		TAG = "DeeplinkPlugin";
		actions = new HashMap<String, DeeplinkAction>();
	}
	
	public void onCreate(Activity _unityActivity,UnityPlayer _unityPlayer) 
	{
		super.onCreate(_unityActivity,_unityPlayer);
		
		executeDeeplinkFetching();
	}

	

	
	public void onNewIntent(Intent intent) 
	{
		// Without this, getIntent would keep returning the original launch Intent, and the
		// following onResume fetch would not see the new data.
		unityActivity.setIntent(intent);
	}

	public void onResume()
	{
		executeDeeplinkFetching();
	}

	public void setDeferredLink(Uri targetUrl,String type) {
		DeeplinkAction a = new DeeplinkAction(targetUrl, type);
		Log.i(TAG, "Deferred NATIVE ACTION: "+a.toString());
		// Replaces any existing action of the same type, even one that has not been processed yet,
		// unlike the "native" path in fetchAction.
		actions.put(type, a);

	}

	/**
	 * Order matters: every fetch checks isIntentValid, so the processed mark has to be added last;
	 * marking earlier would make every later step skip the Intent.
	 */
	private void executeDeeplinkFetching(){
		fetchAction();
		fetchNotificationData();
		fetchSwipedNotification();
		fetchReferal();
		
		invalidCurrentIntent();
	}

	private boolean isIntentValid()
	{	
		// Once we do a fetch we add a processed string extra to indicate
		// That this intent has already been processed
		boolean isValid = true;
		if (unityActivity.getIntent().hasExtra("processed")) {
			isValid = false;
		}
		return isValid;
	}

	private void invalidCurrentIntent(){
		if (!isIntentValid()) {
			return;
		}
		// On later resumes with the same Intent, every fetch step returns early because of this
		// extra.
		unityActivity.getIntent().putExtra("processed", "processed");
	}

	private void fetchAction()
	{	
		Log.i(TAG, "DeeplinkPlugin fetchAction");
		// The null check must come before equals, because an Intent with no action would otherwise
		// throw a NullPointerException.
		if (unityActivity.getIntent().getAction() == null) {
			return ;
		}
		if (!unityActivity.getIntent().getAction().equals("android.intent.action.VIEW")){
			return ;
		}
		if (!isIntentValid()) {
			return ;
		}

		// Now let's make sure we don't overwrite a deeplink that hasn't been processed yet
		if (actions.containsKey("native")) {
			DeeplinkAction a = actions.get("native");
			if ( a!= null && !a.isProcessed()) {
				Log.i(TAG, "DeeplinkPlugin already has a native action haven't been processed");
				return; // Do not override native deeplinks until they have been processed.
			}
		}

		DeeplinkAction a = new DeeplinkAction( unityActivity.getIntent().getData(), "native");
		actions.put("native",a);
		Log.i(TAG, "DeeplinkPlugin fetchAction result: "+a.toString());
	}


	private void fetchNotificationData(){
		if (!isIntentValid()) {
			return ;
		}
		if (!unityActivity.getIntent().hasExtra("gameData")) {
			return ;
		}
		notificationData = unityActivity.getIntent().getStringExtra("gameData");
		Log.i(TAG, "NOTIFICATION ACTION: "+notificationData);
		// Removing the extra keeps the same value from being delivered again, in addition to the
		// processed mark.
		unityActivity.getIntent().removeExtra("gameData");
	}

	private void fetchSwipedNotification() {
		if (!isIntentValid()) {
			return ;
		}
		if (!unityActivity.getIntent().hasExtra("notification_type")) {
			return;
		}
		swipedNotification = unityActivity.getIntent().getStringExtra("notification_type");
		unityActivity.getIntent().removeExtra("notification_type");
	}

	/**
	 * Priority is the "referrer" extra, then the "referal" extra, then the static installReferrer.
	 * The static value is cleared once it is copied, so it is used only once. If none of them is
	 * present, the previous referal is kept.
	 */
	private void fetchReferal(){
		if (!isIntentValid()) {
			return;
		}
		if (unityActivity.getIntent().hasExtra("referrer")) {
			referal = unityActivity.getIntent().getStringExtra("referrer");
			unityActivity.getIntent().removeExtra("referrer");
		} else if (unityActivity.getIntent().hasExtra("referal")) {
			referal = unityActivity.getIntent().getStringExtra("referal");
			unityActivity.getIntent().removeExtra("referal");
		} else if (installReferrer != null) {
			referal = installReferrer;
			installReferrer = null;
		}
	}
	

	//Send the deferred deeplink to Adjust
	public void sendDeferredLinkToAdjust(){
		// Passes uriData as last given to setUriData; it stays null if setUriData was never
		// called.
		Adjust.appWillOpenUrl( uriData );
	}

	// Stores the URL data used by sendDeferredLinkToAdjust
	public static void setUriData( Uri u ) {
		uriData = u;
	}

	/**
	 * Returns the JSON of the first unprocessed action in HashMap iteration order, which is
	 * unspecified, so when two types are pending either may come first. Returns "" when none is
	 * pending. Reading does not consume the action: the caller must pass its type key to
	 * notifyConsumed, or the same action is returned again.
	 */
	public String getAction()
	{

		String a = "";
		Iterator<Map.Entry<String, DeeplinkAction>> it = actions.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, DeeplinkAction> entry = it.next();
			if (!entry.getValue().isProcessed()) {
				a = entry.getValue().getAsJson();
				Log.i(TAG, "DeeplinkPlugin getAction: " +entry.getValue().getAsJson());
				break;
			}
		}
		if (a == "") {
			Log.i(TAG, "DeeplinkPlugin getAction: None");
		}
		return a;
	}

	public String getActionParameters()
	{
		return "";
	}

	public void notifyConsumed( String t )
	{
		// Flag this action as consumed
		Log.i(TAG, "DeeplinkPlugin notifyConsumed: "+t);
		// t must be the map key, such as "native" or "facebookDeferred"; an unknown key is
		// ignored.
		DeeplinkAction a = actions.get(t);
		if (a == null) {
			return;
		}
		a.setProcessed(true);
		Log.i(TAG, "DeeplinkPlugin notifyConsumed finished");
	}


	/**
	 * Read-once: the first call returns the value and the next returns null, not the initial "".
	 */
	public String getNotificationData(){
		String data = notificationData;
		notificationData = null;
		return data;
	}
	
	public String getSwipedNotification() {
		String sn = swipedNotification;
		swipedNotification = null;
		return sn;
	}

	public String getReferal(){
		if (referal == null) {
			// referal becomes null only if an extra held a null string; in that case a pending
			// installReferrer is returned without being cleared.
			return installReferrer;
		}
		return referal;
	}

	public static void setInstallReferrer(String v) {
		installReferrer = v;
	}
}

/*
 * Receives notification broadcasts for this app and reopens the Unity activity with the
 * notification's data. onReceive builds two action names from the app's package name and reads the
 * gameData, image and notification type extras. For local notifications that carry an action, it
 * may cancel the notification, and it opens the game only for the collect action.
 * startUnityActivity reads the context and packageName fields that onReceive stores, so it only
 * works after onReceive has set them. The static helpers write a debug log line and forward to the
 * matching Intent or Context call.
 */
package com.renbevo.plugins;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class NotificationReceiver extends BroadcastReceiver {
	
	/**
	 * Both fields are overwritten on every broadcast and read by startUnityActivity.
	 */
	private String packageName;	
	private Context context;
	
	@Override
    public void onReceive(Context ctx, Intent intent) {
		
		  context = ctx;
		  packageName = ctx.getPackageName();
	      // For example, package "com.example.game" gives
	      // "com.example.game.intent.localNotification" and
	      // "com.example.game.intent.pushNotification".
	      String pkg_localNotification = packageName + ".intent.localNotification";
	      String pkg_pushNotification = packageName + ".intent.pushNotification";
	
	      String action = safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(intent);
	      
	      // The comparison is exact. A broadcast whose action matches neither name does nothing.
	      if (action.equals(pkg_pushNotification)) {
	          String data = null;
	          if (safedk_Intent_hasExtra_044d060ac72a6fcd2bc0705fae9d25d2(intent, "gameData")) {
	              data = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "gameData");
	          }
	          
	          String image = null;
	          if (safedk_Intent_hasExtra_044d060ac72a6fcd2bc0705fae9d25d2(intent, "image"))
	        	  image = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "image");
	              
	          // Push notifications pass no notification type, so that extra is left off the launch
	          // intent.
	          startUnityActivity(data, null, image);
	          
	      } else if (action.equals(pkg_localNotification)) {
	          String data = null;
	        
	          // 0 is both the default and the value that skips cancelling below.
	          int notificationId = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(intent, "notificationId", 0);
	          
	          if (safedk_Intent_hasExtra_044d060ac72a6fcd2bc0705fae9d25d2(intent, "gameData")) {
	        	  data = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "gameData");
	          }
	          
	          String actionLocal = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "localNotificationAction");
	          
	          String notice_type = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent,"notification_type");
	     
	          String image = null;
	          if (safedk_Intent_hasExtra_044d060ac72a6fcd2bc0705fae9d25d2(intent, "image"))
	        	  image = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent,"image");
		  
	          // When the broadcast has no localNotificationAction extra, the game is opened
	          // directly.
	          if (actionLocal == null) {
	        	  startUnityActivity(data, notice_type, image);
	          } else {
	        	  // A nonzero id cancels the posted notification. Any action other than "collect"
	        	  // only cancels and opens nothing.
	        	  if(notificationId != 0)
	        	  {
	        		  NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        		  mNotificationManager.cancel(notificationId);
	        	  }
	        	  if(actionLocal.equals("collect")){
	        		  startUnityActivity(data, notice_type, image);
	        	  }	
	          }          
	      }
    }

	private void startUnityActivity(String data, String notice_type, String image)
	{
		  try {
			  // The class is found by name. For "com.example.game" it must be
			  // "com.example.game.UnityPlayerActivity". If the class is missing,
			  // ClassNotFoundException is caught below and nothing opens.
			  Intent i = new Intent(context, Class.forName(packageName + "." + "UnityPlayerActivity"));
	          // A receiver's context is not an activity, so Android requires
	          // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
	          safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(i, Intent.FLAG_ACTIVITY_NEW_TASK);
	          // Extras that are null are left off, so the activity can tell an absent value from
	          // one that is present.
	          if(data != null)
	          safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(i, "gameData", data);
	          
	          if(notice_type != null)       
	        	  safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(i,"notification_type", notice_type);
	          
	          if(image != null)
	        	  safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(i, "image", image);
	          
	          safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, i);
	          
		  } catch (Exception e) {
	          Log.w("NotificationReceiver", "Exception found " + e.toString() + " :: " + e.getStackTrace());
	      }
	}

    /**
     * A null intent starts nothing. Otherwise the activity is started from the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
            return;
    	context.startActivity(intent);
    }

    /**
     * Returns the same intent after adding the flags. On a null intent it returns whatever
     * DexBridge.generateEmptyObject produces.
     */
    public static Intent safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(Intent intent, int i){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
    	if (intent == null) return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
    	return intent.addFlags(i);
    }

    /**
     * On a null intent it returns whatever DexBridge.generateEmptyObject produces for a String,
     * rather than throwing.
     */
    public static String safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(Intent intent){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
    	if (intent == null) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    	return intent.getAction();
    }

    /**
     * A null intent yields 0 whatever default the caller gives. Otherwise a missing extra yields
     * the given default.
     */
    public static int safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(Intent intent, String name, int i){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getIntExtra(Ljava/lang/String;I)I");
        if(intent == null)
            return 0;
        return intent.getIntExtra(name, i);
    }

    /**
     * For a non-null intent, a missing extra gives null. That is why a null actionLocal in
     * onReceive means no action was given.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
    	if (intent == null) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    	return intent.getStringExtra(name);
    }

    /**
     * A null intent counts as having no extra, so the optional fields stay null.
     */
    public static boolean safedk_Intent_hasExtra_044d060ac72a6fcd2bc0705fae9d25d2(Intent intent, String name){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->hasExtra(Ljava/lang/String;)Z");
    	if (intent == null) return false;
    	return intent.hasExtra(name);
    }

    /**
     * Adds a string extra and returns the intent, with the same null handling as the addFlags
     * helper.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String s1){
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
    	if (intent == null) return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
    	return intent.putExtra(name, s1);
    }
}

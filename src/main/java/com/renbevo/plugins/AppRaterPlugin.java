/*
 * Decides, on each call to show, whether to ask the player to rate the app, using counters kept in
 * the private SharedPreferences file "apprater". show stores the given settings, counts the call
 * as a launch and records the first-launch time. Only when both the launch threshold and the day
 * threshold are met does it post a dialog to the UI thread. Either dialog button sets
 * "dontshowagain", after which every later show returns before counting anything. onCreate must
 * run before show, because show reads the context that onCreate stores on the shared singleton.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.fenvidor.pets.android.R;

public class AppRaterPlugin extends UnityPlugin {
		
	private String GAME_OBJECT_NAME; 
	protected static  String TAG = "AppRater";	
	private String	APP_URL = "lol";
	/**
	 * Defaults used only until show overwrites them with the caller's values.
	 */
	private  int DAYS_UNTIL_PROMPT = 1;//Min number of days
	private  int LAUNCHES_UNTIL_PROMPT = 2;//Min number of launches
	private  int CREDITS_TO_AWARD = 500;
	private Context theContext;
	
	private static AppRaterPlugin instance;
	
	public static AppRaterPlugin instance() {
		if (instance == null) {
			instance = new AppRaterPlugin();
		}
		return instance;
	}
	private AppRaterPlugin(){}
	
	public void onCreate(Activity _unityActivity,UnityPlayer _unityPlayer)
	{
		super.onCreate(_unityActivity,_unityPlayer);
	
		instance.setTheContext(getRootContext());		
	}
	
	
	public void show (String appName,String appUrl,int daysUntilPrompt,int launchesUntilPrompt, int creditsToAward,String gameObjectName) 
	{
		APP_URL = appUrl;
		DAYS_UNTIL_PROMPT = daysUntilPrompt;
		LAUNCHES_UNTIL_PROMPT = launchesUntilPrompt;		
		CREDITS_TO_AWARD = creditsToAward;
		GAME_OBJECT_NAME = gameObjectName;
		
		Log.i(TAG,"show "+appName+" "+appUrl+" daysUntilPrompt "+daysUntilPrompt+" launchesUntilPrompt "+launchesUntilPrompt+" creditsToAward "+creditsToAward);
		
		SharedPreferences prefs = theContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	
		// Once the flag is set the launch counter is no longer incremented, so the stored count
		// freezes at its last value.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored value of 0 means no first-launch time was ever saved, so the current time
		// becomes the start of the day count.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The 24L makes the product a long, so large day counts cannot overflow int; 30 days
			// is 2,592,000,000 ms, which is above Integer.MAX_VALUE. One day adds 86,400,000 ms.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
				showRateDialog(theContext, editor );
			}
		}
		
		// Commits the count and first-launch time synchronously; the dialog only posts its work,
		// and its buttons later reuse this same editor to commit the flag.
		editor.commit();		
	}   

	private void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		
		// Views and dialogs must be created on the UI thread, and show may be called from another
		// thread, so all dialog construction happens inside the posted Runnable.
		unityActivity.runOnUiThread(new Runnable(){
			public void run(){
		
		final Dialog dialog = new Dialog(mContext);
		
		String rateGame = unityActivity.getString(R.string.rate_game);
		String appName = unityActivity.getString(R.string.wpt_Free_app_name);
		String rateGameDescription = unityActivity.getString(R.string.rate_game_description);
		String rateGameNoThanks = unityActivity.getString(R.string.rate_game_no_thanks);
				
		// The rate_game resource is a format string that takes the app name; the result serves as
		// both the title and the accept button label.
		String str_rate_game = String.format(rateGame, appName);
		dialog.setTitle(str_rate_game);     
        
        LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(mContext);
		tv.setText(rateGameDescription);
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		if (tv != null ) {
			ll.addView(tv);
		}
		
		Button b1 = new Button(mContext);
		b1.setText(str_rate_game);		
		// Persists the flag first and then opens APP_URL with ACTION_VIEW; APP_URL is read at
		// click time, so the value from the latest show is used.
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL)));
				dialog.dismiss();
			}
		});
		if (b1 != null)
			ll.addView(b1);

		Button b3 = new Button(mContext);
		b3.setText(rateGameNoThanks);
		// Declining also sets the flag, so it stops future prompts too. Closing the dialog any
		// other way, such as with the back key, leaves the flag unset, so a later qualifying show
		// prompts again.
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		if (b3 != null)
			ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
			}
		});
	}
	
	private void setTheContext(Context theContext) {
		this.theContext = theContext;	
	}
}

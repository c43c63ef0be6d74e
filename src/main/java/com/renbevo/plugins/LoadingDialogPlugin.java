/*
 * Puts a loading overlay with a frame animation on top of the Unity player and lets Unity show its
 * image or take the overlay away later. onCreate inflates the layout, tags it, adds it to the
 * player on the UI thread and starts the animation. RemoveView finds the overlay again by that
 * tag, and ShowImageView makes the image visible. One shared object comes from instance().
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.fenvidor.pets.android.R;

public class LoadingDialogPlugin extends UnityPlugin {

	private String gameObjectName = "NativeCallbacks";	
	/**
	 * Set to true when any step of the overlay setup in onCreate throws.
	 */
	private boolean hideForThisGame = false;
	private boolean hideLoadingAnimation = false;
	private ImageView imageView;
	AnimationDrawable animacion;
	
	private SharedPreferences sharedpreferences;
	
	private static LoadingDialogPlugin instance = null;
	
	private LoadingDialogPlugin()
	{
		super();
		TAG = "LoadingDialog"; 
	}

	public static LoadingDialogPlugin instance() {		
		if(instance == null)
		{
			instance = new LoadingDialogPlugin();
		}
		return instance;
	}

	@Override
	public void onCreate(final Activity activity, final UnityPlayer uPlayer)
	{
		super.onCreate(activity, uPlayer);
		try{
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			
			final View loadingDialogView = layoutInflater.inflate(R.layout.activity_loading_dialog, null);
			
			// RemoveView looks the overlay up by this exact tag, so the two strings must stay
			// equal or the overlay can no longer be removed.
			loadingDialogView.setTag("loadingDialogView");
					
			activity.runOnUiThread(new Runnable() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if(loadingDialogView != null)
						uPlayer.addView(loadingDialogView);
														
				}
			});

			// This lookup goes through the activity's views. It throws, and the catch marks the
			// game, if the view is missing or its drawable is not an AnimationDrawable.
			imageView = activity.findViewById(R.id.imageView);	
			           
			animacion = (AnimationDrawable)imageView.getDrawable();
	       
			// The animation is started through a Runnable posted to the view, not started directly
			// in onCreate.
			imageView.post(new Runnable() {
	            public void run() {
	            	animacion.start();
	            }
	        });
		}
		catch(Exception e)
		{
			hideForThisGame = true;
		}

		Log.i("LoadingDialogPlugin", "...onCreate()");
		
	}
	
	public void RemoveView()
	{
        // The lookup runs on the calling thread, and only the removal is moved to the UI thread.
        final View loadingDialogView = unityPlayer.getView().findViewWithTag("loadingDialogView");
 		
		unityActivity.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
					unityPlayer.removeView(loadingDialogView);						
			}
		});
	}
	
	public void ShowImageView()
	{		
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// imageView stays null if onCreate failed before assigning it. The check makes
				// this call do nothing in that case.
				if(imageView != null)
					imageView.setVisibility(View.VISIBLE);
			}
		});

	}

	public void ShowOnlyLoadAnim()
	{
		ShowImageView();
	}
}

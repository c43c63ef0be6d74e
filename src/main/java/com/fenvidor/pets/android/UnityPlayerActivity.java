/*
 * Hosts the Unity player as the launch activity's whole content view and forwards lifecycle,
 * input, memory and configuration events to it. onCreate must run first: it passes the launch
 * intent's "unity" extra through an overridable hook, builds the player, and then initialises the
 * ActivityHelper singleton with this activity and the player. Most later callbacks are also passed
 * on to that helper. The launch intent's data URI goes to DeeplinkPlugin, while URIs from later
 * intents go to Adjust. Intent and Adjust calls go through static wrappers that log through
 * SafeDK, and the Adjust wrapper also times its call with StartTimeStats.
 */
package com.fenvidor.pets.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.adjust.sdk.Adjust;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.renbevo.helpers.ActivityHelper;
import com.renbevo.plugins.DeeplinkPlugin;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
    /**
     * Assigned in onCreate; most callbacks below use it without a null check, so they rely on
     * onCreate having already run.
     */
    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/fenvidor/pets/android/UnityPlayerActivity;->onCreate(Landroid/os/Bundle;)V");
        // Marks the launcher as launching; onStart and onDestroy clear the flag again.
        StartTimeStats.getInstance().setLaunching(true, StartTimeStats.LaunchStatus.LauncherActivity);
        // Window features have to be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The extra goes through the hook and is written back before UnityPlayer is constructed,
        // so the intent already holds the hook's result at that point.
        final String unityCommandline = updateUnityCommandLineArguments(safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getIntent(), "unity"));
        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(getIntent(), "unity", unityCommandline);

        mUnityPlayer = new UnityPlayer(this);
        // The player view is the entire content, and requesting focus gives it the input focus.
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Got deeplink data
        DeeplinkPlugin.setUriData(safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(getIntent()));
        // Runs last because the helper needs both this activity and the fully created player.
        ActivityHelper.instance().init(this, mUnityPlayer);
    }

    /**
     * An overridable hook; the default returns the value unchanged, including null when the extra
     * is absent.
     */
    protected String updateUnityCommandLineArguments (String cmdLine) {
        return cmdLine;
    }

    public void hidePlusOneButton() {
    }

    public void showPlusOneButton() {
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 66 sends ClickedGooglePlusOne to the GooglePlusWindow object with an empty
        // argument, whatever resultCode is, before the result is passed on to super and the
        // helper.
        if (requestCode == 66) {
            UnityPlayer.UnitySendMessage("GooglePlusWindow", "ClickedGooglePlusOne", "");
        }
        super.onActivityResult(requestCode, resultCode, data);
        ActivityHelper.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public and taking a View, so it can serve as a click handler; all handling is done by
     * ActivityHelper.
     */
    public void onClick(View v) {
        ActivityHelper.instance().onClick(v);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityHelper.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The helper receives the new intent before setIntent runs, so during this call
        // getIntent() still returns the previous intent.
        ActivityHelper.instance().onNewIntent(intent);
        // Only later intents reach Adjust here; the launch intent's URI goes to DeeplinkPlugin in
        // onCreate instead.
        safedk_Adjust_appWillOpenUrl_505edfb46624e2a50ecb9ea5a825992a(safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(intent));
        setIntent(intent);
    }

    @Override protected void onPause()
    {
        super.onPause();
        // On pause and resume the framework is notified first, then the player, then the helper.
        mUnityPlayer.pause();
        ActivityHelper.instance().onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        ActivityHelper.instance().onResume();
    }
    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
        ActivityHelper.instance().onStop();
    }

    @Override protected void onDestroy ()
    {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/fenvidor/pets/android/UnityPlayerActivity;->onDestroy()V");
        // Teardown order is helper, then player, then framework, so the helper can still use the
        // player while it shuts down.
        ActivityHelper.instance().onDestroy();
        mUnityPlayer.destroy();
        super.onDestroy();
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    @Override protected void onStart()
    {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/fenvidor/pets/android/UnityPlayerActivity;->onStart()V");
        super.onStart();
        mUnityPlayer.start();
        ActivityHelper.instance().onStart();
        // Clears the launching flag once the activity becomes visible.
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical trim level counts as low memory; every other level is ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go to the player directly; all other key events take normal
        // dispatch and arrive at onKeyDown/onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key, touch and generic motion events all go to the player, and the player's return value
     * tells Android whether the event was handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    /**
     * Returns without doing anything when DexBridge reports Adjust disabled; otherwise the call is
     * timed between startMeasure and stopMeasure, and an exception from Adjust skips stopMeasure.
     */
    public static void safedk_Adjust_appWillOpenUrl_505edfb46624e2a50ecb9ea5a825992a(Uri uri) {
        Logger.d("Adjust|SafeDK: Call> Lcom/adjust/sdk/Adjust;->appWillOpenUrl(Landroid/net/Uri;)V");
        if (!DexBridge.isSDKEnabled("com.adjust")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.adjust", "Lcom/adjust/sdk/Adjust;->appWillOpenUrl(Landroid/net/Uri;)V");
        Adjust.appWillOpenUrl(uri);
        startTimeStats.stopMeasure("Lcom/adjust/sdk/Adjust;->appWillOpenUrl(Landroid/net/Uri;)V");
    }

    /**
     * A null intent yields DexBridge's generated Uri; otherwise the result is getData(), which is
     * null when the intent has no data.
     */
    public static Uri safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getData()Landroid/net/Uri;");
        if (intent == null) {
            return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
        }
        return intent.getData();
    }

    /**
     * Returns null when the intent has no extra of that name; a null intent yields DexBridge's
     * generated String.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getStringExtra(name);
    }

    /**
     * Returns the same intent for chaining; a null intent yields a generated Intent and stores
     * nothing.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }
}

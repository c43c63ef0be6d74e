/*
 * Plain stand-in for the Unity engine's player view, which is not rebuilt here. It is an empty
 * FrameLayout with just the calls that UnityPlayerActivity and the plugins make; the lifecycle
 * calls do nothing, and UnitySendMessage logs what the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
    }

    public View getView() {
        return this;
    }

    /** The engine takes every input event it is handed. */
    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }

    public void pause() {}

    public void resume() {}

    public void start() {}

    public void stop() {}

    public void destroy() {}

    public void lowMemory() {}

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}
}

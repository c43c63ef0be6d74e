/*
 * Plain stand-in for the SafeDK ad-SDK monitor's start-time statistics: it only logs what it is
 * told.
 */
package com.safedk.android.analytics;

import com.safedk.android.utils.Logger;

public class StartTimeStats {
    public enum LaunchStatus { LauncherActivity }

    private static final StartTimeStats instance = new StartTimeStats();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public void setLaunching(boolean launching, LaunchStatus status) {
        Logger.d("StartTimeStats launching=" + launching + " " + status);
    }

    public void startMeasure(String sdk, String method) {
        Logger.d("StartTimeStats start " + sdk + " " + method);
    }

    public void stopMeasure(String method) {
        Logger.d("StartTimeStats stop " + method);
    }
}

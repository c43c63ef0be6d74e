/*
 * Plain stand-in for the Helpshift support service's Unity bridge (the served Helpshift AAR has
 * none): it logs the push it is handed.
 */
package com.helpshift;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class HelpshiftUnity {
    public static void handlePush(Context context, Map data) {
        Log.i("Helpshift", "handlePush " + data);
    }
}

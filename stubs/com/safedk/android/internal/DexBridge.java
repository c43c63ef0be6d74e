/*
 * Plain stand-in for the SafeDK ad-SDK monitor's bridge: every SDK is reported enabled, and the
 * empty objects it hands out in place of a missing one are plain empty values of the type asked for.
 */
package com.safedk.android.internal;

import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class DexBridge {
    public static boolean isSDKEnabled(String sdk) {
        return true;
    }

    public static void startMeasureIfSDKEnabled(String measure) {
        Logger.d("DexBridge measure " + measure);
    }

    /** descriptor is a JVM type descriptor such as "Landroid/net/Uri;". */
    public static Object generateEmptyObject(String descriptor) {
        switch (descriptor) {
            case "Landroid/net/Uri;": return Uri.EMPTY;
            case "Ljava/lang/String;": return "";
            case "Landroid/content/Intent;": return new Intent();
            case "Ljava/util/Map;": return new HashMap<>();
            default: return null;
        }
    }
}

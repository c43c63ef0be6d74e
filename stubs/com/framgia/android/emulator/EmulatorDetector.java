/*
 * Small working replacement for an emulator detection library that no registry serves. It reports
 * an emulator when one of the added packages is installed, or when the device's build fields are
 * those of an emulator image.
 */
package com.framgia.android.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class EmulatorDetector {
    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private final List<String> packageNames = new ArrayList<>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public void detect(OnEmulatorDetectorListener listener) {
        // Answers on the caller's thread; the library runs detection on a new thread and skips a
        // null listener.
        listener.onResult(hasEmulatorBuild() || hasEmulatorPackage());
    }

    private boolean hasEmulatorPackage() {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // not this one
            }
        }
        return false;
    }

    private static boolean hasEmulatorBuild() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}

/*
 * Static helpers that read connectivity, package details and display metrics from a Context, and
 * that clear the app's cache directories. The version getters share getPackageInfo and fall back
 * to 0 or an empty string when the package cannot be found.
 */
package com.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Facts about the device and the installed app.
 */
public class DeviceInfoUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request no extra details, which is enough for versionCode and versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(Context context, int dp) {
        // Example: with density 2.0, 16 dp gives 32.0 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void clearExternalCache(Context context, boolean includeDir) {
        deleteFiles(context.getExternalCacheDir(), includeDir);
    }

    public static void clearInternalCache(Context context, boolean includeDir) {
        deleteFiles(context.getCacheDir(), includeDir);
    }

    /**
     * The top directory itself is never deleted, and failed deletes are ignored. With
     * includeSubDirs false, subdirectories and their contents are left alone. With true, each
     * subdirectory is emptied recursively before its own delete, as File.delete does not remove a
     * non-empty directory.
     */
    private static void deleteFiles(File dir, boolean includeSubDirs) {
        // listFiles gives null for a null, missing or non-directory path, or on an I/O error, and
        // the method then does nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (includeSubDirs) {
                    deleteFiles(file, true);
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }
}

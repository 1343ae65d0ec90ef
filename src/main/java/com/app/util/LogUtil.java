/*
 * Thin wrappers over android.util.Log: log writes at info level and d at debug level, each under
 * BaseConst.DEBUG_TAG unless a tag is given, while e always takes a tag.
 */
package com.app.util;

import android.util.Log;

import com.app.model.BaseConst;

/**
 * Log output under the app's tag or a given one.
 */
public class LogUtil {
    public static void log(String msg) {
        Log.i(BaseConst.DEBUG_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(BaseConst.DEBUG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

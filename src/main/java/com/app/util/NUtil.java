/*
 * Turns a url into single-line URL-safe Base64, with - and _ in place of + and / and the padding
 * kept.
 */
package com.app.util;

import android.util.Base64;

/**
 * Encodes a url so that it can travel as one parameter.
 */
public class NUtil {
    public static String encodeUrl(String url) {
        return Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}

/*
 * Static helpers used by the screens: null and emptiness checks, a password rule, formatting of
 * prices and countdowns, screen metrics, the keyboard, the dialer, and reading resource arrays.
 * They keep no state.
 */
package com.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.app.model.RuntimeData;
import com.app.model.protocol.bean.SysNotifyChatB;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Small checks and conversions shared by the screens.
 */
public class ChatUtils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * True for null, an empty text, collection or map, and a text view without text.
     */
    public static boolean isEmpty(Object obj) {
        // The branches are tested in order. Any type not listed, such as a number, counts as
        // non-empty.
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // Not trimmed: " " counts as non-empty here, while isBlank treats it as blank.
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof TextView) {
            // A text view whose text is only spaces counts as empty.
            return TextUtils.isEmpty(((TextView) obj).getText().toString().trim());
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        return false;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null and "" are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A password holds letters and digits only.
     */
    public static boolean isValidPassword(String password) {
        // ASCII letters and digits only, and at least one character, so "" and "abc_1" fail.
        return password != null && password.matches("[A-Za-z0-9]+");
    }

    public static boolean isEmptyMessage(SysNotifyChatB message) {
        // A message counts as empty only when both its content and its type text are empty.
        return message == null || (TextUtils.isEmpty(message.getContent()) && TextUtils.isEmpty(message.getType_text()));
    }

    /**
     * Opens the dialer on the number; nothing happens for an empty number.
     */
    public static void callPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only fills in the number; the user still has to place the call. NEW_TASK
        // lets a non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String formatPrice(double amount) {
        // Locale.US keeps the decimal point a '.', e.g. 3.456 gives "3.46".
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Milliseconds as hours, minutes and seconds, e.g. 3723000 gives 01:02:03.
     */
    public static String formatCountDown(int millis) {
        // Leftover milliseconds are dropped. Hours do not wrap, so 100 hours gives "100:00:00".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dp2px(Context context, float dp) {
        // The +0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The resource ids of a resource array (e.g. an array of drawables).
     */
    public static int[] getIntArray(int arrayRes) {
        // Uses RuntimeData's context, so RuntimeData.init must have run first.
        TypedArray array = RuntimeData.getInstance().getContext().getResources().obtainTypedArray(arrayRes);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            // An entry that is not a resource becomes 0.
            ids[i] = array.getResourceId(i, 0);
        }
        // Returns the typed array to the system once the ids have been copied.
        array.recycle();
        return ids;
    }
}

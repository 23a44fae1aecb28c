/*
 * Thin wrappers that pass a tag and message straight to Android's info, warning and error logs.
 */
package cz.nordevio.adamviewer.util;

import android.util.Log;

public class AdamLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Logging entry points whose bodies are all empty, so every call does nothing at runtime.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

public class LOG {

    static final int maxLogSize = 1000;

    public static void print(String text) {
    }

    public static void printRequest(JsonObjectRequest request) {
    }

    public static void errorResponse(String url, VolleyError error, Context context) {
    }

    public static void error(String s) {
    }

    public static void print(String tag, String text) {
    }
}

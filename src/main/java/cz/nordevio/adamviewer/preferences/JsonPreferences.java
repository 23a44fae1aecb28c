/*
 * Stores one JSON object and a hash string in a private shared-preferences file, with methods to
 * save, read back and wipe both. Each write uses commit, which writes the change out before the
 * call returns.
 */
package cz.nordevio.adamviewer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cz.nordevio.adamviewer.application.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of the last downloaded app definition ("data" object) and its hash.
 */
public class JsonPreferences {

    private static final String JSON_SHARED_PREFS = "adam.json";
    private static final String HASH = "hash";
    private static final String JSON = "json";

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(JSON_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Uses the App instance as context instead of a passed one, but still writes to the same file
     * as the methods that take a context.
     */
    public static void setHash(String hash) {
        getPreferences(App.getInstance()).edit().putString(HASH, hash).commit();
    }

    /**
     * @return saved hash, null if none
     */
    public static String getHash() {
        return getPreferences(App.getInstance()).getString(HASH, null);
    }

    public static void setJsonResponse(Context c, JSONObject json) {
        getPreferences(c).edit().putString(JSON, json.toString()).commit();
    }

    /**
     * @return saved data object, null if none or unreadable
     */
    public static JSONObject getJsonResponse(Context c) {
        String json = getPreferences(c).getString(JSON, null);
        if (json == null)
            return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the stored JSON and the hash together, as both live in this one file.
     */
    public static void removeAll(Context c) {
        getPreferences(c).edit().clear().commit();
    }
}

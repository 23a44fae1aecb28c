/*
 * Keeps app settings as strings in one private SharedPreferences file, each under the name of a
 * Pref constant, optionally followed by a numeric position. Getters open the file lazily through
 * the constructor when the shared static handle is still null; setters reopen it on every call and
 * commit synchronously. Objects go to JSON through Gson, sometimes then wrapped in Java
 * serialization and Base64; string lists go through Java serialization and Base64 only. Each
 * getter must be paired with the setter that wrote the same format. Maps can also be turned into
 * URL-encoded query strings and back.
 */
package cz.nordevio.adamviewer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppPreferences {

    /**
     * The constant's toString() is the literal storage key, so renaming a constant leaves values
     * stored under the old name unreachable.
     */
    public enum Pref {APP_ID, LOGIN, PASSWORD, AUTOLOGIN, VOUCHER, VOUCHER_USED, VOCABULARY, LANGUAGES, BACKGROUND_IMG, USER_DATA,
        CHAT_NICK, MOBILE_APP, SONG, AUTOPLAY_RADIO, FORM_DATA}

    /**
     * Shared by all static methods: getters fill it only when null, while setters overwrite it
     * each time.
     */
    private static SharedPreferences appSharedPrefs;
    private static SharedPreferences.Editor prefsEditor;
    private static final String APP_SHARED_PREFS = "adam.preferences";


    /**
     * Assigns the static fields through this; getters call it only for that side effect and
     * discard the instance.
     */
    public AppPreferences(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * A missing key yields "" rather than null.
     */
    public static String getPreferences(Context context, Pref key) {

        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        return appSharedPrefs.getString(key.toString(), "");
    }

    /**
     * Booleans are stored as strings: "true" in any letter case gives true, while a missing key or
     * any other text gives false.
     */
    public static boolean getBooleanPreferences(Context context, Pref key) {

        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        String s = appSharedPrefs.getString(key.toString(), "");
        s = s.toLowerCase();
        return s.equals("true");
    }

    public static void removePreferences(Context context, Pref key) {

        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        // commit() blocks until the removal is written.
        appSharedPrefs.edit().remove(key.toString()).commit();
    }


    /**
     * The key is the constant name with the position appended, e.g. SONG and 3 read key "SONG3".
     */
    public static String getPreferences(Context context, Pref key, int position) {

        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        return appSharedPrefs.getString(key.toString() + position, "");
    }

    /**
     * Reopening the file here means a set works even if no getter has run yet.
     */
    public static void setPreferences(Context context, Pref key, String value) {

        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        prefsEditor.putString(key.toString(), value);
        prefsEditor.commit();
    }

    /**
     * Builds the same name-plus-position key as getPreferences(Context, Pref, int).
     */
    public static void setPreferences(Context context, Pref key, int position, String value) {

        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        prefsEditor.putString(key.toString() + position, value);
        prefsEditor.commit();
    }

    @SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
    public static Object deserializeObject(String string) {
        //je doporučené deserializovat již vydekódovaný byteový stream
        // ISO-8859-1 maps each byte to one char and back, as serializeObject wrote them
        try {
            byte[] b = string.getBytes("ISO-8859-1");
            return deserialize(b);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("This method requires ISO-8859-1 encoding support", e);
        }
    }

    @SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
    public static Object deserializeBase64(String string) {
        //je doporučené deserializovat již vydekódovaný byteový stream
        byte[] base64Bytes = Base64.decode(string, Base64.DEFAULT);
        return deserialize(base64Bytes);
    }

    @SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
    public static Object deserialize(byte[] bytes) {
        Object o = null;
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(bytes));
            o = in.readObject();
            in.close();

        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
        }
        return o;
    }

    /**
     * Returns null when writing fails, e.g. a non-Serializable object raises
     * NotSerializableException, which is an IOException.
     */
    public static byte[] serialize(Object o) {
        byte[] b = null;
        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
            oos.close();
            b = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Calls o.toString(), so o must not be null, and logs the object at error level under the tag
     * "test" on every call.
     */
    public static String serializeBase64(Object o) {
        String str;
        byte[] b = serialize(o);
        String test2 = o.toString();
        Log.e("test", "object:" + test2);
        str = Base64.encodeToString(b, Base64.DEFAULT);
        return str;
    }

    /**
     * ISO-8859-1 maps every byte 0–255 to exactly one char, so deserializeObject can recover the
     * same bytes.
     */
    public static String serializeObject(Object o) {
        byte[] b = serialize(o);
        try {
            return new String(b, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("This method requires ISO-8859-1 encoding support", e);
        }
    }

    /**
     * Joins key=value pairs with &, URL-encoding both sides in UTF-8 and writing null as empty;
     * e.g. {"a b": "x&y"} gives "a+b=x%26y". Pair order follows the map's iteration order.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String key : map.keySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            String value = map.get(key);
            try {
                stringBuilder.append((key != null ? URLEncoder.encode(key, "UTF-8") : ""));
                stringBuilder.append("=");
                stringBuilder.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return stringBuilder.toString();
    }

    public static Map<String, String> stringToMap(String input) {
        Map<String, String> map = new HashMap<String, String>();

        // Without this, "" would split into one empty pair and the map would get an entry "" ->
        // "".
        if (input.length() == 0) return map;

        String[] nameValuePairs = input.split("&");
        for (String nameValuePair : nameValuePairs) {
            // Encoded text has = escaped as %3D, so only the first = separates name from value;
            // "a=" splits to ["a"] and stores "a" -> "". A repeated name keeps its last value.
            String[] nameValue = nameValuePair.split("=");
            try {
                map.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(
                        nameValue[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return map;
    }

    /**
     * A missing key reads as "", which decodes to an empty stream and comes back as a null list.
     */
    public static ArrayList<String> getArrayPreferences(Context context, Pref key) {
        ArrayList<String> array;
        String string;
        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        string = appSharedPrefs.getString(key.toString(), "");
        // lists are stored Base64-encoded by setPreferences(Context, Pref, ArrayList)
        array = (ArrayList<String>) deserializeBase64(string);
        return array;
    }

    /**
     * Java-serializes the list and Base64-encodes it, which is the format getArrayPreferences
     * reads back.
     */
    public static void setPreferences(Context context, Pref key, ArrayList<String> value) {

        String string;

        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        string = serializeBase64(value);

        prefsEditor.putString(key.toString(), string);
        prefsEditor.commit();
    }

    /**
     * Encodes in layers: Gson turns the object into JSON, the JSON String is Java-serialized, and
     * the bytes are Base64-encoded; only getObjectBase64Preferences reads this format.
     */
    public static void setObjectBase64Preferences(Context context, Pref key, Object object) {

        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        String s;
        Gson gson = new Gson();
        String json = gson.toJson(object);
        byte[] b = serialize(json);
        s = Base64.encodeToString(b, Base64.DEFAULT);

        prefsEditor.putString(key.toString(), s);
        prefsEditor.commit();
    }

    /**
     * Undoes setObjectBase64Preferences' layers in reverse; a missing key, unreadable stream or
     * malformed JSON all yield null.
     */
    public static Object getObjectBase64Preferences(Context context, Pref key, Class type) {

        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        String json = appSharedPrefs.getString(key.toString(), "");
        String deserialize = (String) deserializeBase64(json);
        Object object = null;
        if (deserialize != null && deserialize.length() > 0) {
            try {
                Gson gson = new Gson();
                object = gson.fromJson(deserialize, type);
            } catch (JsonSyntaxException ignored) {
            }
        }
        return object;
    }

    /**
     * Stores plain JSON, which is the format getObjectPreferences reads back.
     */
    public static void setObjectPreferences(Context context, Pref key, Object object) {

        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(object);

        prefsEditor.putString(key.toString(), json);
        prefsEditor.commit();
    }

    public static Object getObjectPreferences(Context context, Pref key, Class type) {

        if (appSharedPrefs == null) {
            new AppPreferences(context);
        }

        String json = appSharedPrefs.getString(key.toString(), "");
        Object object = null;
        // A missing key ("") skips parsing, and malformed JSON is swallowed, so both cases return
        // null.
        if (json.length() > 0) {
            try {
                Gson gson = new Gson();
                object = gson.fromJson(json, type);
            } catch (JsonSyntaxException ignored) {
            }
        }
        return object;
    }

    /**
     * Uses the same layered encoding as setObjectBase64Preferences but returns it instead of
     * storing it; convertObjectFromString reverses it.
     */
    public static String convertObjectToString(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        byte[] b = serialize(json);
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Returns null when the string does not decode to a non-empty serialized String or when the
     * JSON does not parse.
     */
    public static Object convertObjectFromString(String stringObject, Class type) {
        String deserialize = (String) deserializeBase64(stringObject);
        Object object = null;
        if (deserialize != null && deserialize.length() > 0) {
            try {
                Gson gson = new Gson();
                object = gson.fromJson(deserialize, type);
            } catch (JsonSyntaxException ignored) {
            }
        }
        return object;
    }
}

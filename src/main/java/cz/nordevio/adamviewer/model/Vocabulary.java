/*
 * Maps keys to words in one static map shared by every Vocabulary instance, so put and get on any
 * instance act on the same data. getFromPreferences fills that map lazily: first from the saved
 * preference string, then, if still empty, from the JSON in the language.txt asset.
 * saveToPreferences writes a map back as a string through AppPreferences.
 */
package cz.nordevio.adamviewer.model;

import android.content.Context;
import android.content.res.AssetManager;

import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Vocabulary implements Serializable {

    /**
     * Static and shared; getVocabulary returns this map itself, not a copy.
     */
    private static Map<String, String> vocabulaty = new HashMap<>();

    public static void saveToPreferences(Context c, Vocabulary voc) {
        AppPreferences.setPreferences(c, AppPreferences.Pref.VOCABULARY, AppPreferences.mapToString(voc.getVocabulary()));
    }

    /**
     * Returns a new instance whose contents are whatever the shared map holds after loading. Once
     * the map is non-empty, later calls skip both the preferences and the asset.
     */
    public static Vocabulary getFromPreferences(Context c) {
        Vocabulary result = new Vocabulary();

        if (vocabulaty == null || vocabulaty.size() == 0) {
            vocabulaty = AppPreferences.stringToMap(AppPreferences.getPreferences(c, AppPreferences.Pref.VOCABULARY));
        }

        //zadne nastaveni => dam ze souboru default
        if (vocabulaty.size() == 0) {
            JsonParser parser = JsonParser.getInstance();
            JSONObject json = null;
            readFile(c);

            try {
                // The asset text must be a JSON object whose "dictionary" entry the parser turns
                // into a Vocabulary, and that object's map replaces the shared one.
                json = new JSONObject(readFile(c));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject resultObject = null;
            try {
                resultObject = json.getJSONObject("dictionary");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                vocabulaty = parser.getMobileAppsDictionary(resultObject).getVocabulary();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, String> entry : vocabulaty.entrySet()) {
        }
        return result;
    }

    /**
     * Reads language.txt as UTF-8 and joins its lines with a space each, so line breaks disappear.
     * Any exception ends the read and returns what was read so far, possibly an empty string.
     */
    private static String readFile(Context c) {
        AssetManager am = c.getAssets();
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = am.open("language.txt");

            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(" ");
            }
        } catch (Exception e) {

        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    public void put(String key, String word) {
        vocabulaty.put(key, word);
    }

    public String get(String key) {
        return vocabulaty.get(key);
    }

    public Map<String, String> getVocabulary() {
        return vocabulaty;
    }
}

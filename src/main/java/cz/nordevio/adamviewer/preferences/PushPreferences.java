/*
 * Keeps received push messages as one Gson-encoded list in a private shared-preferences file.
 * Every change reads the whole list through getAllMessages, edits it in memory and writes the full
 * list back through saveMessages.
 */
package cz.nordevio.adamviewer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.nordevio.adamviewer.model.PushMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Received push messages, stored as a Gson list. The date is the key of a message.
 */
public class PushPreferences {

    private static final String PUSH_SHARED_PREFS = "adam.push";
    private static final String MESSAGES = "messages";

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(PUSH_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static List<PushMessage> getAllMessages(Context c) {
        String json = getPreferences(c).getString(MESSAGES, null);
        // When nothing is stored yet, a new empty list is returned, so callers can add to it at
        // once.
        if (json == null)
            return new ArrayList<PushMessage>();
        return new Gson().fromJson(json, new TypeToken<List<PushMessage>>() {
        }.getType());
    }

    public static void addMessage(String message, String date, Context c) {
        List<PushMessage> messages = getAllMessages(c);
        PushMessage pushMessage = new PushMessage();
        pushMessage.setMessage(message);
        pushMessage.setDate(date);
        // New messages go to the end, so the list stays in the order they were added.
        messages.add(pushMessage);
        saveMessages(messages, c);
    }

    public static void removeMessage(String date, Context c) {
        List<PushMessage> messages = getAllMessages(c);
        Iterator<PushMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            // TextUtils.equals treats two nulls as equal; only the first message with that date is
            // removed, and the list is saved even when none matched.
            if (TextUtils.equals(iterator.next().getDate(), date)) {
                iterator.remove();
                break;
            }
        }
        saveMessages(messages, c);
    }

    private static void saveMessages(List<PushMessage> messages, Context c) {
        getPreferences(c).edit().putString(MESSAGES, new Gson().toJson(messages)).commit();
    }
}

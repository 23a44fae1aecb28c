/*
 * Turns a server reply, read from a JSONObject, into status, message, error, type, html and a list
 * of icons as {id, url} pairs. A null JSON object gives an error response carrying the
 * vocabulary's no-internet text. hasError then tells callers whether to show getError.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

import cz.nordevio.adamviewer.application.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdamResponse {

    private String status;
    private String message;
    private String error;
    /**
     * Stays text unless the JSON "type" is exactly "html".
     */
    private Type type = Type.text;
    private String html;
    private List<String[]> iconsList = new ArrayList<>();

    public AdamResponse() {
    }

    public AdamResponse(JSONObject json) {
        if (json == null) {
            status = "error";
            error = Vocabulary.getFromPreferences(App.getInstance()).get("other_error_no_internet");
            return;
        }
        // optString returns an empty string for absent keys, so these fields are never null after
        // parsing JSON. They can be null only on the null-JSON path or with the no-argument
        // constructor.
        status = json.optString("status");
        message = json.optString("message");
        error = json.optString("error");
        if (json.optString("type").equals("html")) {
            type = Type.html;
        }
        html = json.optString("html");

        JSONArray icons = json.optJSONArray("icons");
        if (icons != null) {
            for (int i = 0; i < icons.length(); i++) {
                JSONObject icon = icons.optJSONObject(i);
                // Each entry keeps the id at index 0 and the url at index 1, the same layout
                // IconPickerDialogFragment reads.
                iconsList.add(new String[]{icon.optString("id"), icon.optString("url")});
            }
        }
    }

    public boolean hasError() {
        // Either condition counts as an error. For example, status "ok" with error "x" is an
        // error, and so is status "error" with an empty error.
        return "error".equals(status) || (error != null && error.length() > 0);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getHtml() {
        return html;
    }

    public List<String[]> getIconsList() {
        return iconsList;
    }

    public enum Type {
        html, text
    }
}

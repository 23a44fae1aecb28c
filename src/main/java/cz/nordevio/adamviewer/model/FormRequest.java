/*
 * Holds an id, a key and a map of string parameters. The map starts empty, so getParams returns
 * non-null unless setParams was given null.
 */
package cz.nordevio.adamviewer.model;

import java.util.HashMap;

public class FormRequest {

    private int id;
    private String key;
    private HashMap<String, String> params = new HashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the map held by this request itself, so puts on the result change the request.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}

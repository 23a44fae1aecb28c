/*
 * Holds login credentials plus a registration id fixed at construction. getParams turns them into
 * a key-value map.
 */
package cz.nordevio.adamviewer.model;

import java.util.HashMap;

public class ClientLoginRequest {

    private int id;
    private String key;
    private String email;
    private String password;
    private String registrationId;

    public ClientLoginRequest(String registrationId) {
        this.registrationId = registrationId;
    }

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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Builds a new map on each call with the keys email, password and registration_id. The id and
     * key are left out. Unset values go in as null, since HashMap accepts null values.
     */
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("registration_id", registrationId);
        return params;
    }
}

/*
 * Stores a language's id, code, hash, name and app id, all as strings. The class has setters only,
 * so none of these values can be read back through it.
 */
package cz.nordevio.adamviewer.model;

public class Language {

    private String id;
    private String code;
    private String hash;
    private String name;
    private String appId;

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}

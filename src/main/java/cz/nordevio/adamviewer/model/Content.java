/*
 * Holds one content block: an id, a name, a value, html text, an Image and a Type from a fixed
 * set. Nothing here ties a type to which fields are filled.
 */
package cz.nordevio.adamviewer.model;

public class Content {

    private int id;
    private String html;
    private String name;
    private String value;
    /**
     * Null until setType is called. Because unknown is a constant of its own, a null type and
     * unknown are two different states to check.
     */
    private Type type;
    private Image image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public enum Type {
        /**
         * html_with_picture is a separate constant from html and image, so a switch on this enum
         * must handle it as its own case.
         */
        html, html_with_picture, image, text, unknown
    }
}

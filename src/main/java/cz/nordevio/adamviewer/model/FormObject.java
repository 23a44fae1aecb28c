/*
 * Pairs an arbitrary object with a Form.Item; both are null after the no-argument constructor
 * until setO and setItem fill them.
 */
package cz.nordevio.adamviewer.model;

public class FormObject {

    private Object object;
    private Form.Item item;

    public FormObject() {
    }

    public FormObject(Object o, Form.Item item) {
        this.object = o;
        this.item = item;
    }

    public Object getObject() {
        return object;
    }

    public void setO(Object object) {
        this.object = object;
    }

    public Form.Item getItem() {
        return item;
    }

    public void setItem(Form.Item item) {
        this.item = item;
    }
}

/*
 * Keeps a list of Form objects looked up by id. setForms must supply the list before addForm or
 * getForm, which throw on null.
 */
package cz.nordevio.adamviewer.model;

import cz.nordevio.adamviewer.util.LOG;

import java.util.Iterator;
import java.util.List;

public class FormData {

    private List<Form> forms;

    public List<Form> getForms() {
        return forms;
    }

    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    /**
     * Removes every form whose id matches by == and then appends, so a replaced form moves to the
     * end of the list.
     */
    public void addForm(Form form) {
        Iterator<Form> iterator = forms.iterator();
        while (iterator.hasNext()) {
            Form f = iterator.next();
            if (f.getId() == form.getId()) {
                iterator.remove();
            }
        }
        forms.add(form);
    }

    /**
     * Returns the first form with a matching id, logging it, or null when none matches.
     */
    public Form getForm(int id) {
        for (Form form : forms) {
            if (form.getId() == id) {
                LOG.print("id " + form.getId() + " " + id);
                return form;
            }
        }
        return null;
    }
}

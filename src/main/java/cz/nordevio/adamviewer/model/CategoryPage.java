/*
 * Holds a named page and its items, each an id and a name. The item list starts empty rather than
 * null, so getItems can be iterated before setItems is called. setItems replaces the whole list
 * with whatever is passed in.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryPage {

    private String name;
    private List<Item> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

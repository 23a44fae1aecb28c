/*
 * Describes a form: its id, key, name, submit button text, a multi-response flag, an onlyOnceText
 * string and its items. Each Item is one field with a label, a Display layout, required and
 * remember flags, a Type, a list of Selection choices and a value. Type pairs an id with an
 * HtmlType and an itemSelection flag. The class only stores data; nothing here validates items or
 * acts on the flags.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Form {

    private int id;
    private String key;
    private String name;
    private String submitButton;
    /**
     * False until setMultiResponse is called.
     */
    private boolean multiResponse;
    private String onlyOnceText;
    /**
     * Null until setItemList is called, like selectionList on each item.
     */
    private List<Item> itemList;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(String submitButton) {
        this.submitButton = submitButton;
    }

    public boolean isMultiResponse() {
        return multiResponse;
    }

    public void setMultiResponse(boolean multiResponse) {
        this.multiResponse = multiResponse;
    }

    public String getOnlyOnceText() {
        return onlyOnceText;
    }

    public void setOnlyOnceText(String onlyOnceText) {
        this.onlyOnceText = onlyOnceText;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public static class Item {
        private int id;
        private String label;
        /**
         * Either in_line or block. It is null until set, with no default layout.
         */
        private Display display;
        /**
         * Required and remember both default to false. Nothing here checks a required item's
         * value.
         */
        private boolean required;
        private boolean remember;
        private Type type;
        private List<Selection> selectionList;
        /**
         * Stored as a String for every item, whatever its HtmlType. Nothing here converts it to a
         * number, date or time.
         */
        private String value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Display getDisplay() {
            return display;
        }

        public void setDisplay(Display display) {
            this.display = display;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isRemember() {
            return remember;
        }

        public void setRemember(boolean remember) {
            this.remember = remember;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public List<Selection> getSelectionList() {
            return selectionList;
        }

        public void setSelectionList(List<Selection> selectionList) {
            this.selectionList = selectionList;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public enum Display {
            in_line, block
        }
    }

    /**
     * This Type is a class rather than an enum, so each item's type carries its own id and flag.
     * The nested HtmlType is the enum.
     */
    public static class Type {
        private int id;
        /**
         * Nothing here ties itemSelection to the item's selectionList, so a true flag with a null
         * list, or the reverse, is accepted.
         */
        private boolean itemSelection;
        private HtmlType htmlType;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isItemSelection() {
            return itemSelection;
        }

        public void setItemSelection(boolean itemSelection) {
            this.itemSelection = itemSelection;
        }

        public HtmlType getHtmlType() {
            return htmlType;
        }

        public void setHtmlType(HtmlType htmlType) {
            this.htmlType = htmlType;
        }

        public enum HtmlType {
            /**
             * Ten constants, one of them unknown, so code that switches on this enum meets unknown
             * as an ordinary case.
             */
            text, textarea, time, date, url, email, number, select, photo, unknown
        }
    }

    /**
     * One choice an item can offer: an id and a name.
     */
    public static class Selection {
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

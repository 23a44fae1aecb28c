/*
 * Describes an orderable offer: its id and key, contact fields, a count, date and time as ints,
 * the kind of item input and authorization, the success message, and the items and delivery
 * methods to pick from. The nested Item and its subclass DeliveryMethod share one shape (id, name,
 * order id), and both enums end with an unknown value.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

public class Order {

    private int id;
    private String key;
    private String email;
    private String phone;
    private int count;
    /**
     * date and time are plain ints; nothing in this class fixes their unit or format.
     */
    private int date;
    private int time;
    private String itemName;
    private ItemType itemType;
    private Authorization authorization;
    private String successfulMessage;
    /**
     * Starts as an empty list so callers can iterate it before a setter runs; itemList has no
     * default and stays null until set.
     */
    private List<DeliveryMethod> deliveryMethodList = new ArrayList<>();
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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public String getSuccessfulMessage() {
        return successfulMessage;
    }

    public void setSuccessfulMessage(String successfulMessage) {
        this.successfulMessage = successfulMessage;
    }

    public List<DeliveryMethod> getDeliveryMethodList() {
        return deliveryMethodList;
    }

    public void setDeliveryMethodList(List<DeliveryMethod> deliveryMethodList) {
        this.deliveryMethodList = deliveryMethodList;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    /**
     * One choice in an order; orderId can be set here but has no getter in this class.
     */
    public static class Item {
        private int id;
        private String name;
        private int orderId;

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

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * A delivery method is shown and picked as an item is.
     */
    public static class DeliveryMethod extends Item {
    }

    /**
     * Both enums carry unknown next to their named values, so code that switches on them must
     * handle that case as well.
     */
    public enum ItemType {
        select, text, unknown
    }

    public enum Authorization {
        form, id, unknown
    }
}

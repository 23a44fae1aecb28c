/*
 * Collects the fields of an order a user submits and turns them into a string-to-string parameter
 * map. getParams leaves out each field still at its default, null for text and 0 for numbers, and
 * formats the date as text; id and key never enter the map and are read through their getters.
 */
package cz.nordevio.adamviewer.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderRequest {

    private int id;
    private String key;
    private String name;
    private String email;
    private String phone;
    private String address;
    private String clientId;
    private String note;
    private int count;
    private Date date;
    private String itemName;
    private int itemId;
    private int deliveryId;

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

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public HashMap<String, String> getParams() {
        // A new map is built on every call, so callers can change it without touching this
        // request.
        HashMap<String, String> params = new HashMap<>();
        if (name != null) {
            params.put("name", name);
        }
        if (email != null) {
            params.put("email", email);
        }
        if (phone != null) {
            params.put("phone", phone);
        }
        if (address != null) {
            params.put("address", address);
        }
        if (clientId != null) {
            params.put("client_id", clientId);
        }
        if (note != null) {
            params.put("note", note);
        }
        // 0 means unset, so a count, item id or delivery id of 0 is never sent; a count of 3 is
        // sent as the string "3".
        if (count != 0) {
            params.put("count", String.valueOf(count));
        }
        if (date != null) {
            // Formats in the default time zone as year-month-day plus 24-hour time, so an order at
            // 9:05 in the evening ends in "21:05".
            params.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
        }
        if (itemName != null) {
            params.put("item_name", itemName);
        }
        if (itemId != 0) {
            params.put("item_id", String.valueOf(itemId));
        }
        if (deliveryId != 0) {
            params.put("delivery_id", String.valueOf(deliveryId));
        }
        return params;
    }
}

/*
 * Holds a reservation the user submits and turns it into request parameters. Unlike OrderRequest,
 * getParams puts every field into the map, so unset text fields appear as null values; id and key
 * stay out of it and are read through their getters.
 */
package cz.nordevio.adamviewer.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ReservationRequest {

    private int id;
    private String key;
    private String name;
    private String email;
    private String phone;
    private String note;
    private int seats;
    private boolean smoker;
    private Date date;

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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setSmoker(boolean smoker) {
        this.smoker = smoker;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("phone", phone);
        params.put("note", note);
        params.put("seats", String.valueOf(seats));
        // true is sent as "1" and false as "0"; seats is sent even when it is 0.
        params.put("smoker", smoker ? "1" : "0");
        // date must be set before getParams runs, since formatting a null date throws.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
        return params;
    }
}

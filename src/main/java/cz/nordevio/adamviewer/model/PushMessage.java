/*
 * Holds one received push message: its text and its date, both kept as strings with no parsing.
 */
package cz.nordevio.adamviewer.model;

public class PushMessage {

    private String message;
    private String date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

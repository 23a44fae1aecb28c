/*
 * Plain holder pairing a day label with its opening-hours text, both kept as strings.
 */
package cz.nordevio.adamviewer.model;

public class OpeningHours {

    private String day;
    private String value;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

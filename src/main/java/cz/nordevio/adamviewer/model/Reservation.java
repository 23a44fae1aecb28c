/*
 * Describes a reservable offer: id and key, a smoker flag read through hasSmoker, a phone, an
 * hourBefore value that can be set but not read here, the success message and the days with time
 * ranges. AvailableDayTime pairs a day number with from and to times kept as text.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

public class Reservation {

    private int id;
    private String key;
    private boolean smoker;
    private String phone;
    private int hourBefore;
    private String successfulMessage;
    /**
     * Empty by default, so a reservation with no ranges set yields an empty list rather than null.
     */
    private List<AvailableDayTime> availableDayTimeList = new ArrayList<>();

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

    public boolean hasSmoker() {
        return smoker;
    }

    public void setSmoker(boolean smoker) {
        this.smoker = smoker;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHourBefore(int hourBefore) {
        this.hourBefore = hourBefore;
    }

    public String getSuccessfulMessage() {
        return successfulMessage;
    }

    public void setSuccessfulMessage(String successfulMessage) {
        this.successfulMessage = successfulMessage;
    }

    public List<AvailableDayTime> getAvailableDayTimeList() {
        return availableDayTimeList;
    }

    public void setAvailableDayTimeList(List<AvailableDayTime> availableDayTimeList) {
        this.availableDayTimeList = availableDayTimeList;
    }

    public static class AvailableDayTime {
        private int day;
        /**
         * from and to are stored in whatever form they are set; nothing here parses or compares
         * them.
         */
        private String from;
        private String to;

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}

/*
 * Holds a branch's name, street, city and coordinates. It implements Serializable, so instances
 * can pass through Java serialization.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;

public class Branch implements Serializable {

    private String name;
    private String street;
    private String city;
    /**
     * Both coordinates start at -1 rather than 0 and keep that value until setLat or setLon
     * replaces it.
     */
    private double lat = -1;
    private double lon = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}

/*
 * Holds a voucher: id, name, subtitle, HTML body, a repeat flag, an optional expiration date and
 * an image. getExpirationStr turns the expiration into display text.
 */
package cz.nordevio.adamviewer.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Voucher {

    private int id;
    private String name;
    private String subtitle;
    private String html;
    private boolean repeat;
    private Date expiration;
    private Image image;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    /**
     * Returns an empty string, not null, when no expiration is set, so callers can show the result
     * directly. Otherwise it prints without leading zeros in the default time zone, so day 07 of
     * month 03 becomes 7.3.<year>.
     */
    public String getExpirationStr() {
        if (expiration == null) {
            return "";
        }
        return new SimpleDateFormat("d.M.yyyy").format(expiration);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}

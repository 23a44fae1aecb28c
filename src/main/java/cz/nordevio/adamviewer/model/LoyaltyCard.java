/*
 * Holds one loyalty card: an image url, a barcode string and a list of text rows. The field and
 * its accessors keep the underscore name image_url.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class LoyaltyCard {

    private String image_url;
    private String barcode;
    /**
     * Null until setRows is called.
     */
    private List<String> rows;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public List<String> getRows() {
        return rows;
    }

    public void setRows(List<String> rows) {
        this.rows = rows;
    }
}

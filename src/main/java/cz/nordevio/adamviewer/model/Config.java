/*
 * Holds the app's display configuration: the ColorSchema plus logo, navigation and
 * background-image strings and a flag for showing the background. ColorSchema's selectors reach
 * the theme through App's instance of this config.
 */
package cz.nordevio.adamviewer.model;

public class Config {

    /**
     * Package-private, and null until setColorSchema is called.
     */
    ColorSchema colorSchema;
    String logo;
    private String navigation;
    private String bgImg;
    private boolean bgShow;

    public ColorSchema getColorSchema() {
        return colorSchema;
    }

    public void setColorSchema(ColorSchema colorSchema) {
        this.colorSchema = colorSchema;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public boolean isBgShow() {
        return bgShow;
    }

    public void setBgShow(boolean bgShow) {
        this.bgShow = bgShow;
    }

}

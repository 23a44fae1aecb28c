/*
 * Holds radio settings: stream and info strings plus two flags. mobileDataChangedToMobileNetwork
 * starts false explicitly and changes only through its setter, while the other fields stay null or
 * false until set.
 */
package cz.nordevio.adamviewer.model;

public class Radio {

    private String stream;
    private String info;
    private boolean radioPaying;
    private boolean mobileDataChangedToMobileNetwork=false;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isRadioPaying() {
        return radioPaying;
    }

    public void setRadioPaying(boolean radioPaying) {
        this.radioPaying = radioPaying;
    }

    public boolean isMobileDataChangedToMobileNetwork() {
        return mobileDataChangedToMobileNetwork;
    }

    public void setMobileDataChangedToMobileNetwork(boolean mobileDataChangedToMobileNetwork) {
        this.mobileDataChangedToMobileNetwork = mobileDataChangedToMobileNetwork;
    }

}

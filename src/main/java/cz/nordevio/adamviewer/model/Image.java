/*
 * Holds up to three versions of one image, small, medium and full, each with a url, width and
 * height. The three nested classes add nothing to Size. They only give each slot its own type, so
 * a Small cannot be passed where a Medium is expected.
 */
package cz.nordevio.adamviewer.model;

public class Image {

    /**
     * Each slot stays null until its setter runs, so callers have to check the size they pick.
     */
    private Small small;
    private Medium medium;
    private Full full;

    public Small getSmall() {
        return small;
    }

    public void setSmall(Small small) {
        this.small = small;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public Full getFull() {
        return full;
    }

    public void setFull(Full full) {
        this.full = full;
    }

    /**
     * Width and height are ints that read 0 until set.
     */
    public static class Size {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static class Small extends Size {
    }

    public static class Medium extends Size {
    }

    public static class Full extends Size {
    }
}

/*
 * Holds one image's URL and pixel size; NativeAdData keeps two of these and forwards its standard
 * and low image getters and setters to them.
 */
package ads.nativead;

public class ImageInfo {
    public String url = null;
    /**
     * Width and height stay -1, and the URL stays null, until the matching setter runs.
     */
    public int width = -1;
    public int height = -1;

    public ImageInfo() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}

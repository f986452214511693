package app.navi.bridge;

public class GeoBox {
    /**
     * Default coordinates lie outside any valid latitude or longitude, and accuracy starts
     * negative.
     */
    public GeoBox() {
        this.latitude = 999999.0;
        this.longitude = 999999.0;
        this.accuracy = -1.0;
        this.speed = -1.0;
    }
    public double latitude;
    public double longitude;
    public double accuracy;
    /** Speed of the matched position; -1 while unknown. */
    public double speed;
}

package classifier.svm;

/**
 * One position fix of SpeedEstimator's ring: longitude, latitude and the time it was taken.
 */
public class PositionSample {
    private double longitude;
    private double latitude;
    private double time;

    public void set(double longitude, double latitude, double time) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getTime() {
        return time;
    }

    public void reset() {
        set(0.0, 0.0, 0.0);
    }
}

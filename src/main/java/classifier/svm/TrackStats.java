package classifier.svm;

/**
 * Maintains aggregated metrics describing a recorded sensor track.
 */
public class TrackStats {
    /**
     * Fields are filled in pairs by setMean, setMin, setMax and setStd; Trajectory passes the
     * aligned x value first and the distance from the mean axis second.
     */
    private double meanX = 0.0;
    private double meanY = 0.0;
    private double scale = 0.0;
    private double maxX = 0.0;
    private double maxDist = 0.0;
    private double minX = 0.0;
    private double minDist = 0.0;
    private double heading = 0.0;
    private double stdX = 0.0;
    private double stdY = 0.0;
    /**
     * Has no getter; within this class only copyFrom reads it.
     */
    private double bias = 0.0;

    /**
     * Returns the average y value sampled for the track.
     *
     * @return aggregated y mean
     */
    public double getMeanY() {
        // Holds the second value passed to setMean; Trajectory stores the mean distance from the
        // mean axis here, not a y coordinate.
        return this.meanY;
    }

    /**
     * Returns the average x value observed for the track.
     *
     * @return aggregated x mean
     */
    public double getMeanX() {
        return this.meanX;
    }

    /**
     * Returns the scale parameter.
     *
     * @return current scaling factor
     */
    public double getScale() {
        return this.scale;
    }

    /**
     * Returns the maximum distance value recorded for the track.
     *
     * @return maximum y sample
     */
    public double getMaxDist() {
        // Second argument of setMax; from Trajectory this is the largest distance from the mean
        // axis.
        return this.maxDist;
    }

    /**
     * Returns the maximum x value recorded for the track.
     *
     * @return maximum x sample
     */
    public double getMaxX() {
        return this.maxX;
    }

    /**
     * Returns the minimum distance value recorded for the track.
     *
     * @return minimum y sample
     */
    public double getMinDist() {
        // Second argument of setMin; from Trajectory this is the smallest distance from the mean
        // axis.
        return this.minDist;
    }

    /**
     * Returns the minimum x value recorded for the track.
     *
     * @return minimum x sample
     */
    public double getMinX() {
        return this.minX;
    }

    /**
     * Returns the heading value.
     *
     * @return heading value
     */
    public double getHeading() {
        return this.heading;
    }

    /**
     * Returns the standard deviation computed on the y-axis.
     *
     * @return standard deviation of the y samples
     */
    public double getStdY() {
        // Second argument of setStd; from Trajectory, the population standard deviation of that
        // distance.
        return this.stdY;
    }

    /**
     * Returns the standard deviation computed on the x-axis.
     *
     * @return standard deviation of the x samples
     */
    public double getStdX() {
        return this.stdX;
    }

    /**
     * Copies all cached metrics from another instance.
     *
     * @param stats other track statistics to duplicate
     */
    public void copyFrom(TrackStats stats) {
        // Bias, scale and heading are copied as fields and the rest through the paired setters, so
        // every field of the source ends up here.
        this.bias = stats.bias;
        this.scale = stats.scale;
        this.heading = stats.heading;
        this.setMean(stats.getMeanX(), stats.getMeanY());
        this.setStd(stats.getStdX(), stats.getStdY());
        this.setMax(stats.getMaxX(), stats.getMaxDist());
        this.setMin(stats.getMinX(), stats.getMinDist());
    }

    /**
     * Sets the mean values for the track.
     *
     * @param x mean x component
     * @param y mean y component
     */
    public void setMean(double x, double y) {
        this.meanX = x;
        this.meanY = y;
    }

    /**
     * Sets the scaling factor associated with the track.
     *
     * @param scale new scale value
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Sets the maximum x and y values recorded for the track.
     *
     * @param x maximum x value
     * @param y maximum y value
     */
    public void setMax(double x, double y) {
        this.maxX = x;
        this.maxDist = y;
    }

    /**
     * Sets the minimum x and y values recorded for the track.
     *
     * @param x minimum x value
     * @param y minimum y value
     */
    public void setMin(double x, double y) {
        this.minX = x;
        this.minDist = y;
    }

    /**
     * Sets the heading of the recorded track.
     *
     * @param heading heading value
     */
    public void setHeading(double heading) {
        this.heading = heading;
    }

    /**
     * Sets the standard deviations for the x and y axes.
     *
     * @param x standard deviation of x samples
     * @param y standard deviation of y samples
     */
    public void setStd(double x, double y) {
        this.stdX = x;
        this.stdY = y;
    }

    /**
     * Sets the bias value.
     *
     * @param bias bias value
     */
    public void setBias(double bias) {
        this.bias = bias;
    }
}

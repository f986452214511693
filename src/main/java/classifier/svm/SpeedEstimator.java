package classifier.svm;

import geo.GeohashUtil;

import java.util.Arrays;

/**
 * Estimates speed from recent position samples.
 * <p>
 * The estimator stores a rolling window of samples and keeps a history of accepted speeds.
 * </p>
 */
public class SpeedEstimator {
    // Cosine of five degrees.
    private static final double COS_ERROR = Math.cos(0.08726646259971647);

    private double[] speeds = new double[10];
    private double[] sortedSpeeds = new double[10];
    private int speedCount;
    private PositionSample[] samples = new PositionSample[10];
    private int index;
    private double lastSpeed;
    private boolean ready;
    private boolean primed;

    /**
     * Creates a new estimator and resets internal caches.
     */
    public SpeedEstimator() {
        int i = 0;
        while (i < 10) {
            samples[i] = new PositionSample();
            i++;
        }
        reset();
    }

    /**
     * Computes speed over the most recent samples.
     *
     * @param seats number of samples to use
     * @return distance over elapsed time, multiplied by 3.6
     */
    private double computeSpeed(int seats) {
        // index -1 means no samples since reset.
        if (index < 0) {
            return lastSpeed;
        }
        double distance = 0.0;
        int p1 = index;
        int p2 = index;
        double longi0 = samples[p1].getLongitude();
        double lati0 = samples[p1].getLatitude();
        double time0 = samples[p1].getTime();

        // Sums the steps between consecutive buffered samples, walking back seats - 1 steps and
        // wrapping from slot 0 to 9.
        for (int order = 1; order < seats; order++) {
            p2 -= 1;
            if (p2 < 0) {
                p2 = 9;
            }
            double longi = samples[p2].getLongitude();
            double lati = samples[p2].getLatitude();
            distance += Math.sqrt(GeohashUtil.estimateError(longi0, lati0, longi, lati));
            longi0 = longi;
            lati0 = lati;
        }
        // Timestamps are strictly increasing in the buffer, so secPast is positive. 3.6 is 3600 /
        // 1000, e.g. 10 distance units per second give 36.
        double secPast = time0 - samples[p2].getTime();
        return (distance / secPast) * 3.6;
    }

    /**
     * Checks if the given speed is an outlier.
     *
     * @param speed speed to check
     * @return a point is outlier or not.
     */
    private boolean isOutlier(double speed) {
        double min0 = speeds[0];
        double max0 = speeds[0];
        for (int i = 1; i < 10; i++) {
            if (min0 > speeds[i]) {
                min0 = speeds[i];
            }
            if (max0 < speeds[i]) {
                max0 = speeds[i];
            }
        }
        // Accepts speeds within 33.3 of the recorded range, e.g. a history of 40 to 60 accepts
        // only 6.7 < s < 93.3.
        if (speed < max0 + 33.3 &&
                speed > min0 - 33.3) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Add a new sample for noise reduction.
     *
     * @param time      time
     * @param longitude longitude
     * @param latitude  latitude
     * @return the last computed speed; 0 until enough samples are buffered
     */
    public double addSample(double time, double longitude, double latitude) {
        // Repeated or earlier timestamps are ignored and the previous speed is returned.
        if (this.index >= 0 &&
                time <= samples[this.index].getTime()) {
            return this.lastSpeed;
        }

        index = (index + 1) % 10;
        this.samples[index].set(longitude, latitude, time);

        // Speed is first computed on the sixth sample; the first five only fill the buffer.
        if (!primed) {
            if (index == 4) {
                primed = true;
            }
            return lastSpeed;
        }
        double s = computeSpeed(4);
        lastSpeed = s;

        // speedCount starts at -1; the first ten speeds fill slots 0..9 unchecked, after which
        // ready is set.
        speedCount++;
        if (!ready) {
            if (speedCount == 9) {
                ready = true;
            }
            speeds[speedCount] = s;
        } else {
            // Wraps 10 back to 0 so the oldest slot is overwritten.
            speedCount = (speedCount) % 10;
            if (!isOutlier(s)) {
                speeds[speedCount] = lastSpeed;
            } else {
                // A rejected speed steps the slot back, so the next accepted one reuses it;
                // lastSpeed still holds the rejected value.
                speedCount--;
                if (speedCount < 0) {
                    speedCount = 9;
                }
            }
        }
        return lastSpeed;
    }

    /**
     * Returns the eighth smallest of the recorded speeds.
     *
     * @return speed at index 7 of the sorted history
     */
    public double getMedian(double timestamp) {
        for (int i = 0; i < 10; i++) {
            sortedSpeeds[i] = speeds[i];
        }
        Arrays.sort(sortedSpeeds);
        // Element 7 of ten sorted values, i.e. the third largest, not the middle.
        return sortedSpeeds[7];
    }

    /**
     * Returns the most recent sample time.
     *
     * @return last sample time
     */
    public double getLatestTime() {
        if (index == -1) {
            return 0.0;
        } else {
            return samples[index].getTime();
        }
    }

    /**
     * Returns the time of the first sample in the current window.
     *
     * @return window start time
     */
    public double getWindowStartTime() {
        // Oldest of the four samples used by computeSpeed(4).
        int locate = index - 4 + 1;
        if (locate < 0) {
            locate += 10;
        }
        return samples[locate].getTime();
    }

    /**
     * Returns the last speed.
     *
     * @return Last speed
     */
    public double getSpeed(double timestamp) {
        return this.lastSpeed;
    }

    /**
     * Reset class.
     */
    public void reset() {
        index = -1;
        lastSpeed = 0.0;
        primed = false;
        for (int i = 0; i < 10; i++) {
            samples[i].reset();
            speeds[i] = 0.0;
        }
        speedCount = -1;
        ready = false;
    }
}

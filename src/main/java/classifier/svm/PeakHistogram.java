package classifier.svm;

/**
 * Maintains an adaptive histogram of peak values.
 * <p>
 * The class tracks short-term signal averages and peaks, grouping them into histogram bins
 * and deriving a representative peak estimate.
 * </p>
 */
public class PeakHistogram {
    private double expiry;
    private int index;
    private int peakBin;
    private double defaultPeak;
    // window records the last 5 values.
    private double[] window = new double[5];
    // bins counts window averages in 37 buckets; cleared 300 time units after the first sample.
    private int[] bins = new int[37];

    /**
     * Creates a new histogram with an initial default peak estimate.
     */
    public PeakHistogram() {
        this.clear();
        this.defaultPeak = 30.0;
    }

    /**
     * Resets the histogram state.
     */
    private void clear() {
        int i = 0;
        while (i < 37) {
            this.bins[i] = 0;
            i++;
        }
        i = 0;
        while (i < 5) {
            this.window[i] = 0.0;
            i++;
        }
        this.peakBin = 0;
        this.index = -1;
        this.expiry = -1.0;
    }

    /**
     * Updates the histogram with a sensor sample and time stamp.
     *
     * @param value new sensor magnitude value
     * @param time  time stamp associated with the value
     */
    public void addSample(double value, double time) {
        if (this.expiry < 0.0) {
            // The histogram restarts 300 time units after the first sample of each period,
            // dropping all bins, the window and the peak bin.
            this.expiry = time + 300.0;
        } else {
            if (this.expiry < time) {
                this.clear();
                this.expiry = time + 300.0;
            }
        }
        // index starts at -1, so the first value lands in slot 0.
        index++;
        if (index == 5) {
            index = 0;
        }
        this.window[this.index] = value;
        // Only steady readings count: average of the last five at least 30 and spread under 5.
        // After a clear, the zero-filled slots block recording until five values arrive.
        if (this.getAverage() >= 30.0 && this.getRange() < 5.0) {
            this.recordBin(this.getAverage());
        }
    }

    /**
     * Adds the provided value to the matching histogram bin.
     *
     * @param value sample value that should contribute to a histogram bucket
     */
    public void recordBin(double value) {
        // Bins are 2.5 wide from 30: bin k covers [30 + 2.5k, 32.5 + 2.5k). Values below 30 are
        // ignored; 122.5 and above go to bin 36.
        double bin = value - 30.0;
        if (bin < 0) {
            return;
        }
        int ratio = (int) (bin / 2.5);
        if (ratio < 37) {
            bins[ratio]++;
            // peakBin only grows until the next clear.
            if (ratio > peakBin) {
                peakBin = ratio;
            }
        } else {
            bins[36]++;
            peakBin = 36;
        }
    }

    /**
     * Computes the average of the cached window values.
     *
     * @return average value of the rolling window
     */
    public double getAverage() {
        double total = 0;
        // Calculate total of window values.
        int i = 0;
        while (i < 5) {
            total += window[i];
            i++;
        }
        return total / 5.0;
    }

    /**
     * Returns the maximum value currently stored in the window.
     *
     * @return maximum window value
     */
    public double getMax() {
        double ret = window[0];
        // Find maximum values.
        for (int i = 1; i < 5; i++) {
            if (ret < window[i]) {
                ret = window[i];
            }
        }
        return ret;
    }

    /**
     * Estimates the peak value using the stored histogram state.
     *
     * @return best-known peak value estimate
     */
    public double estimatePeak() {
        int ret = -1;
        double retDouble;

        // A bin needs at least four hits. The search moves down from peakBin; bin 0 is checked
        // only when it is peakBin itself.
        if (this.bins[this.peakBin] > 3) {
            ret = this.peakBin;
        } else {
            int i = peakBin - 1;
            while (i > 0) {
                if (this.bins[i] > 3) {
                    ret = i;
                    break;
                }
                i--;
            }
        }

        if (ret < 0) {
            retDouble = 0.0;
        } else {
            // Bin centre, e.g. bin 4 gives 4 * 2.5 + 30 + 1.25 = 41.25. Any found bin gives at
            // least 31.25.
            retDouble = ret * 2.5 + 30.0 + 1.25;
        }

        // Zero means no bin qualified; the last found estimate, initially 30, is returned instead.
        if (retDouble == 0) {
            // Fall back to the last known peak.
            retDouble = this.defaultPeak;
        } else if (retDouble > 30.0) {
            this.defaultPeak = retDouble;
        }
        return retDouble;
    }

    /**
     * Computes the minimum value stored in the window.
     *
     * @return minimum window value
     */
    public double getMin() {
        double ret = window[0];
        for (int i = 1; i < 5; i++) {
            if (ret > window[i]) {
                ret = window[i];
            }
        }
        return ret;
    }

    /**
     * Returns the range (max - min) of the rolling window.
     *
     * @return difference between the largest and smallest window values
     */
    public double getRange() {
        double max = getMax();
        double min = getMin();
        return max - min;
    }
}

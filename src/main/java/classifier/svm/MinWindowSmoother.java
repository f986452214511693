package classifier.svm;

/**
 * Keeps the minimum of the last ten accepted samples and smooths values near it.
 */
public class MinWindowSmoother {
    private double[] samples = new double[10];
    private int index;
    private double floor = 0;

    /**
     * Creates a smoother initialized with empty samples.
     */
    public MinWindowSmoother() {
        int i = 0;
        while (i < 10) {
            samples[index] = 0;
            i++;
        }
        index = -1;
        floor = 0;
    }

    /**
     * Returns the minimum value currently stored in the buffer.
     *
     * @return minimum buffered sample
     */
    private double computeMin() {
        double ret = Double.MAX_VALUE;

        for (int i = 0; i < 10; i++) {
            if (ret > samples[i]) {
                ret = samples[i];
            }
        }
        return ret;
    }

    /**
     * Adds a sample when its label maps to -1 and the value is not negative.
     *
     * @param value sample value to insert
     * @param label label associated with the sample
     */
    public void addSample(double value, double label) {
        if (Trainer.toLabel(label) != -1) {
            return;
        }
        if (value < 0) {
            return;
        }
        // index starts at -1, so the first accepted value fills slot 0.
        index++;
        if (index == 10) {
            index = 0;
        }
        samples[index] = value;
        // Floor is the minimum over all ten slots, so it stays 0 until ten values have been
        // accepted.
        floor = computeMin();
    }

    /**
     * Smooths a value by clamping it using the current minimum floor.
     *
     * @param value raw sample that should be smoothed
     * @return smoothed sample value
     */
    public double smooth(double value) {
        if (Trainer.toLabel(floor) == -1) {
            return value;
        }
        if (value > floor + 5.0) {
            return value;
        }
        // Within 5 above the floor, returns (floor + 5) * r * (2 - r) with r = (value - floor) /
        // 5; e.g. floor 10, value 12.5 gives 15 * 0.5 * 1.5 = 11.25. At floor + 5 it equals the
        // raw value; below the floor it returns 0.
        double ret = (value - floor) / 5.0;
        if (ret < 0) {
            return 0;
        }
        return -(floor + 5.0) * ret * (ret - 2);
    }

    /**
     * Returns the most recently computed minimum floor value.
     *
     * @return current floor value
     */
    public double getFloor() {
        return floor;
    }
}

/*
 * Splits a time-ordered stream of three-axis samples into windows and summarizes each closed
 * window into one shared TrackStats. addSample writes samples into a fixed pool of Frame objects.
 * A window closes when a sample arrives at least 1.0 time unit after the window's first sample, or
 * when 255 frames are buffered, and the closing sample starts the next window. calculateStats then
 * rotates the window's vectors so their mean direction lies on the negative x axis. It records
 * statistics of the x component and of the magnitude perpendicular to it.
 */
package classifier.svm;

/**
 * Buffers samples and computes statistics for each completed window.
 */
public class Trajectory {
    private static final int CAPACITY = 256;

    /**
     * Frames are allocated once and reused; index 255 is never written because a window closes at
     * 255 frames.
     */
    private Frame[] frames = new Frame[CAPACITY];
    private TrackStats stats = new TrackStats();
    private int lastIndex = -1;
    /**
     * Holds the time at which the current window closes.
     */
    private double threshold = 1.0;
    /**
     * Codes: 0 empty, 1 after the first sample, 2 filling, 3 closed by capacity, 4 closed by time.
     */
    private int state = 0;
    private double firstTime = 0.0;
    private double lastTime = 0.0;
    private Vector32 centroid = new Vector32();
    private Rotation rotation = new Rotation();

    public Trajectory() {
        int i = 0;
        while (i < CAPACITY) {
            this.frames[i] = new Frame();
            i++;
        }
        this.reset();
    }

    private void calculateStats() {
        this.rotateStats();
        // Bias is the midpoint of the first and last frame times; rotation leaves times untouched.
        this.stats.setBias((0.0 + this.frames[0].getTime() + this.frames[this.lastIndex].getTime()) / 2.0);
        int count = this.lastIndex + 1;
        double sumZ = 0.0;
        // After rotation this loop tracks these values: sumX2 as the max x, maxY as the min x, n
        // as the sum of x, nrm and maxX as the min and max of sqrt(y² + z²), and maxZ as its sum.
        // All are seeded from frame 0.
        double sumX2 = this.frames[0].getX();
        double sumY2 = this.frames[0].getY();
        double sumZ2 = this.frames[0].getZ();
        double nrm = Math.sqrt(sumY2 * sumY2 + sumZ2 * sumZ2);
        double maxX = nrm;
        double maxZ = 0.0;
        double i = 0.0;
        double n = 0.0;
        double maxY = sumX2;
        double j = 0.0;
        while (true) {
            if (j > this.lastIndex) {
                break;
            }
            double sumX = this.frames[(int) j].getX() + n;
            double y1 = this.frames[(int) j].getY();
            double y2 = this.frames[(int) j].getZ();
            double z = Math.sqrt(y1 * y1 + y2 * y2);
            maxZ += z;
            if (maxY > this.frames[(int) j].getX()) {
                maxY = this.frames[(int) j].getX();
            }
            if (sumX2 < this.frames[(int) j].getX()) {
                sumX2 = this.frames[(int) j].getX();
            }
            if (nrm > z) {
                nrm = z;
            }
            if (maxX < z) {
                maxX = z;
            }
            n = sumX;
            j += 1.0;
        }
        // Count is lastIndex + 1 and is at least 1, because addSample only calls this with a frame
        // buffered.
        double sumY = n / count;
        double traceScatter = maxZ / count;
        this.stats.setMean(sumY, traceScatter);
        this.stats.setMin(maxY, nrm);
        this.stats.setMax(sumX2, maxX);
        j = 0.0;
        while (j <= this.lastIndex) {
            // Second pass sums squared deviations from both means; dividing by count gives
            // population standard deviations.
            double nextX = ((this.frames[(int) j].getX() - sumY) * (this.frames[(int) j].getX() - sumY)) + i;
            double y1 = this.frames[(int) j].getY();
            double subVar = Math.sqrt(y1 * y1 + this.frames[(int) j].getZ() * this.frames[(int) j].getZ()) - traceScatter;
            sumZ += subVar * subVar;
            i = nextX;
            j += 1.0;
        }
        this.stats.setStd(Math.sqrt(i / count), Math.sqrt(sumZ / count));
    }

    /**
     * Averages the window's vectors into centroid, derives the rotation from it, and rotates each
     * frame's vector in place. Example: centroid (3, 4, 0) gives sinYaw -0.8, cosYaw -0.6 and
     * pitch 0, which maps it to (-5, 0, 0).
     */
    private void rotateStats() {
        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        int i = 0;
        while (true) {
            if (i > this.lastIndex) {
                this.centroid.set(sumX / (this.lastIndex + 1), sumY / (this.lastIndex + 1), sumZ / (this.lastIndex + 1));
                this.rotation.alignTo(this.centroid);
                for (int idx = 0; idx <= this.lastIndex; idx++) {
                    this.rotation.rotate(this.frames[idx].getVector());
                }
                return;
            }
            sumX += this.frames[i].getX();
            sumY += this.frames[i].getY();
            sumZ += this.frames[i].getZ();
            i++;
        }
    }

    /**
     * Adds a new sample to the current window.
     *
     * @param time timestamp of the sample
     * @param x component along x-axis
     * @param y component along y-axis
     * @param z component along z-axis
     */
    public void addSample(double time, double x, double y, double z) {
        // The first sample sets threshold to its own time, so the next accepted sample closes a
        // one-frame window.
        if (this.state == 0) {
            this.threshold = time;
            this.firstTime = time;
            this.lastIndex++;
            this.frames[this.lastIndex].setTime(time);
            this.frames[this.lastIndex].setVector(x, y, z);
            this.state = 1;
            return;
        } else if (this.state != 0 && time <= this.frames[this.lastIndex].getTime()) {
            return; // ignoring disorderdTime
        }
        this.lastIndex++;
        // lastIndex is stepped back before the stats run, so the window excludes the incoming
        // sample, which then becomes frame 0.
        if (this.lastIndex == 255) {
            this.state = 3;
            this.lastTime = time;
            this.firstTime = this.frames[0].getTime();
            this.lastIndex--;
            this.calculateStats();
            this.lastIndex = 0;
            this.frames[this.lastIndex].setTime(time);
            this.frames[this.lastIndex].setVector(x, y, z);
            this.threshold = 1.0 + time;
        } else {
            // States 3 and 4 last for only one accepted sample.
            if (this.state == 4 || this.state == 3) {
                this.state = 2;
            }
            // Example: a window starting at 10.0 has threshold 11.0. Samples at 10.2, 10.5 and
            // 10.9 are stored, and 11.0 closes four frames with firstTime 10.0, lastTime 11.0 and
            // bias 10.45. The 11.0 sample becomes frame 0 with threshold 12.0.
            if (time >= this.threshold) {
                this.threshold = 1.0 + time;
                this.state = 4;
                this.lastTime = time;
                this.firstTime = this.frames[0].getTime();
                this.lastIndex--;
                this.calculateStats();
                this.lastIndex = 0;
                this.frames[this.lastIndex].setTime(time);
                this.frames[this.lastIndex].setVector(x, y, z);
            } else {
                this.frames[this.lastIndex].setTime(time);
                this.frames[this.lastIndex].setVector(x, y, z);
            }
        }
    }

    /**
     * Returns the latest track statistics computed for the trajectory span.
     *
     * @return current {@link TrackStats} summary
     */
    public TrackStats getStats() {
        return this.stats;
    }

    /**
     * Returns the timestamp of the first sample that participated in the current window.
     *
     * @return first sample time
     */
    public double getFirstTime() {
        return this.firstTime;
    }

    /**
     * Returns the timestamp of the latest sample that participated in the current window.
     *
     * @return last sample time
     */
    public double getLastTime() {
        return this.lastTime;
    }

    /**
     * Returns the current processing state code.
     *
     * @return current state code
     */
    public int getState() {
        return this.state;
    }

    /**
     * Resets the trajectory buffers and running statistics.
     */
    public void reset() {
        // Frame contents and stats are kept; only the index, times, threshold and state start
        // over.
        this.lastIndex = -1;
        this.threshold = 1.0;
        this.state = 0;
        this.firstTime = 0.0;
        this.lastTime = 0.0;
    }
}

/*
 * Detects motion in a stream of three-axis samples by comparing the direction of two running means
 * of the same input. One mean covers the samples since the previous processed call, and the other
 * covers the samples since the last detected motion. processSample accumulates each sample into
 * both sums, computes both means and their cosine, and updates the phase and stillness counters.
 * It then calls updateEvent, which sets the eventCode and isActive values that callers read
 * afterwards. Phase becomes 1 after more than 30 still calls once a threshold above 10 is set, and
 * becomes 2 on any motion.
 */
package classifier.svm;

public class MotionDetector {
    private Vector32 meanAccel;
    private Vector32 sumAccel = new Vector32(0, 0, 0);
    private Vector32 meanGyro;
    private Vector32 sumGyro = new Vector32(0, 0, 0);
    private double accelCount = 0;
    private double gyroCount = 0;
    private double lastTime = 0;
    private int stillCount = 0;
    private int eventCount = 0;
    /**
     * Stays at -10 until the first processed call.
     */
    private int eventCode;
    private boolean eventActive;
    private double lastEventTime;
    private double threshold;
    /**
     * Holds the long-term mean captured when motion ends a phase-1 stillness; only the phase-2
     * checks read it.
     */
    private Vector32 reference;
    private int referenceCount = 0;
    private int phase;
    private boolean armed;

    public MotionDetector() {
        meanAccel = new Vector32(0.0, 0.0, 0.0);
        meanGyro = new Vector32(0.0, 0.0, 0.0);
        lastEventTime = 0.0;
        eventActive = false;
        eventCode = -10;
        threshold = 0.0;
        reference = new Vector32(0.0, 0.0, 0.0);
        phase = 0;
        armed = false;
    }

    // Event code is phase * 10 plus the step at which the check stopped.
    private void updateEvent(double timestamp, boolean motion, double delta) {
        // Motion clears the event with code 0 in every phase.
        if (motion) {
            eventActive = false;
            eventCode = 0;
        } else {
            // Example: in phase 2 with both cosines at least 0.98, timestamp 105 and lastEventTime
            // 103 give code 22; at 106 or later the code is 23 and the event is active.
            int locate = (phase) * 10;

            if (phase == 2) {
                // Each failed direction check moves lastEventTime forward, so an event needs 3.0
                // more time units of passing checks.
                double down = reference.dot(meanGyro) / reference.getLength() / meanGyro.getLength();

                if (down < 0.98) {
                    lastEventTime = timestamp;
                    eventActive = false;
                    eventCode = (locate) + 0;
                } else if (reference.dot(meanAccel) / reference.getLength() / meanAccel.getLength() < 0.98) {
                    lastEventTime = timestamp;
                    eventActive = false;
                    eventCode = (locate) + 1;
                } else if (timestamp - lastEventTime < 3.0) {
                    eventActive = false;
                    eventCode = (locate) + 2;
                } else {
                    eventActive = true;
                    eventCode = (locate) + 3;
                }
            } else {
                // Outside phase 2 the cosine from processSample is reused, so a delta from 0.8 up
                // to 0.98 yields locate + 1.
                if (delta < 0.98) {
                    lastEventTime = timestamp;
                    eventActive = false;
                    eventCode = (locate) + 1;
                } else if (timestamp - lastEventTime < 3.0) {
                    eventActive = false;
                    eventCode = (locate) + 2;
                } else {
                    eventActive = true;
                    eventCode = (locate) + 3;
                }
            }
        }
    }

    private void updateMeanGyro() {
        meanGyro.setX(sumGyro.getX() / gyroCount);
        meanGyro.setY(sumGyro.getY() / gyroCount);
        meanGyro.setZ(sumGyro.getZ() / gyroCount);
    }

    private void updateMeanAccel() {
        meanAccel.setX(sumAccel.getX() / accelCount);
        meanAccel.setY(sumAccel.getY() / accelCount);
        meanAccel.setZ(sumAccel.getZ() / accelCount);
    }

    public boolean processSample(double timestamp, double deltaX, double deltaY, double deltaZ) {
        sumAccel.setX(deltaX + sumAccel.getX());
        sumAccel.setY(deltaY + sumAccel.getY());
        sumAccel.setZ(deltaZ + sumAccel.getZ());
        accelCount++;
        sumGyro.setX(deltaX + sumGyro.getX());
        sumGyro.setY(deltaY + sumGyro.getY());
        sumGyro.setZ(deltaZ + sumGyro.getZ());
        gyroCount++;
        // Samples not past lastTime are only summed. Because lastTime becomes timestamp + 1, a
        // processed call at 10 makes calls up to 11 just accumulate, and a call at 11.5 averages
        // all of them.
        if (timestamp <= lastTime) {
            return false;
        }
        updateMeanAccel();
        updateMeanGyro();
        boolean motion = false;
        // Cosine between the long-term and the short-term mean.
        double delta = meanGyro.dot(meanAccel) / meanGyro.getLength() / meanAccel.getLength();
        // A cosine under 0.8 counts as motion: the long-term mean restarts from the next sample,
        // and stillness counting starts over.
        if (delta < 0.8) {
            if (phase == 1) {
                reference.setFrom(meanGyro);
                referenceCount++;
            }
            phase = 2;
            sumGyro.set(0, 0, 0);
            gyroCount = 0;
            armed = false;
            stillCount = 0;
            eventCount++;
            motion = true;
        } else {
            // Arming needs setThreshold above 10; armed is cleared on each motion and set again on
            // the next still call.
            if (this.threshold > 10) {
                armed = true;
            }
            if (phase != 1 && armed && stillCount > 30) {
                phase = 1;
            }
            stillCount++;
        }
        updateEvent(timestamp, motion, delta);
        // The short-term sum is cleared on every processed call, so meanAccel covers only the
        // samples since the previous one.
        sumAccel.set(0, 0, 0);
        accelCount = 0;
        lastTime = timestamp + 1;
        return motion;
    }

    public int getEventCount() {
        return this.eventCount;
    }

    public int getPhase() {
        return this.phase;
    }

    public int getEventCode() {
        return this.eventCode;
    }

    public boolean isActive() {
        return this.eventActive;
    }

    /**
     * Sets phase to 2 rather than the constructor's 0, and leaves reference, eventCode and
     * eventCount as they were. Threshold becomes 0, so reaching phase 1 again needs another
     * setThreshold call.
     */
    public void reset() {
        sumAccel.set(0, 0, 0);
        sumGyro.set(0, 0, 0);
        accelCount = 0;
        gyroCount = 0;
        lastTime = 0;
        stillCount = 0;
        meanAccel.set(0.0, 0.0, 0.0);
        meanGyro.set(0.0, 0.0, 0.0);
        lastEventTime = 0.0;
        eventActive = false;
        this.threshold = 0;
        phase = 2;
        armed = false;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
}

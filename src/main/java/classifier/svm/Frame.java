package classifier.svm;

/**
 * Holds the reference point and time information for one sampling event.
 */
public class Frame {
    /**
     * Created once and mutated in place; the trajectory rotates it directly, so a caller holding
     * it from getVector sees later changes.
     */
    private Vector32 vector = new Vector32();
    private double time = 0.0;

    /**
     * Returns the cached sample vector.
     *
     * @return the stored vector instance (not a copy)
     */
    public Vector32 getVector() {
        return this.vector;
    }

    /**
     * Returns the x value of the cached vector.
     *
     * @return the x component
     */
    public double getX() {
        return this.vector.getX();
    }

    /**
     * Returns the y value of the cached vector.
     *
     * @return the y component
     */
    public double getY() {
        return this.vector.getY();
    }

    /**
     * Returns the z value of the cached vector.
     *
     * @return the z component
     */
    public double getZ() {
        return this.vector.getZ();
    }

    /**
     * Returns the cached time value.
     *
     * @return the time value
     */
    public double getTime() {
        return this.time;
    }

    /**
     * Updates the cached vector components.
     *
     * @param x new x component
     * @param y new y component
     * @param z new z component
     */
    public void setVector(double x, double y, double z) {
        // Writes into the existing vector rather than replacing it, so any reference from
        // getVector stays valid.
        this.vector.set(x, y, z);
    }

    /**
     * Sets the cached time value.
     *
     * @param time new time value
     */
    public void setTime(double time) {
        this.time = time;
    }
}

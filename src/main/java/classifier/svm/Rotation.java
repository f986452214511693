package classifier.svm;

/**
 * Represents rotation state derived from gravity and motion vectors.
 */
public class Rotation {
    private double cosYaw = 1.0;
    private double sinYaw = 0.0;
    private double cosPitch = 1.0;
    private double sinPitch = 0.0;

    /**
     * Rotates a vector.
     *
     * @param vector vector to rotate in-place
     */
    public void rotate(Vector32 vector) {
        // Applies yaw about z, then pitch, in place; lengths are preserved while each angle's
        // cosine and sine square-sum to 1, as alignTo sets them.
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();
        vector.set(x * this.cosPitch * this.cosYaw
                        + y * this.cosPitch * this.sinYaw
                        - z * this.sinPitch,
                -x * this.sinYaw + y * this.cosYaw,
                x * this.sinPitch * this.cosYaw
                        + y * this.sinPitch * this.sinYaw
                        + z * this.cosPitch);
    }

    /**
     * Computes the rotation angles from the given direction vector.
     *
     * @param unit direction vector
     */
    public void alignTo(Vector32 unit) {
        // Afterwards rotate maps the given vector to (-length, 0, 0). Zero length, or zero x and
        // y, yields NaN.
        double len = Math.sqrt(unit.getX() * unit.getX() + unit.getY() * unit.getY() + unit.getZ() * unit.getZ());
        double zNorm = unit.getZ() / len;
        this.sinPitch = zNorm;
        this.cosPitch = Math.sqrt(1.0 - zNorm * zNorm);
        len = Math.sqrt(unit.getX() * unit.getX() + unit.getY() * unit.getY());
        this.sinYaw = -unit.getY() / len;
        this.cosYaw = -unit.getX() / len;
    }
}

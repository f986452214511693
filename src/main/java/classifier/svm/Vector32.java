package classifier.svm;

/**
 * Represents a 3D vector.
 */
public class Vector32 implements Cloneable {
	private double x;

	private double y;

	private double z;

	/**
	 * Creates an empty vector.
	 */
	public Vector32() {
		this.x = 0.0;
		this.y = 0.0;
		this.z = 0.0;
	}

	/**
	 * Creates a vector.
	 * 
	 * @param x
	 *            x value
	 * @param y
	 *            y value
	 * @param z
	 *            z value
	 */
	public Vector32(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * super.clone already copies the three fields; the catch cannot run because the class
	 * implements Cloneable.
	 */
	public Vector32 clone() {
		try {
			Vector32 vector = (Vector32) super.clone();
			vector.set(this.x, this.y, this.z);
			return vector;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Gets the length of this vector.
	 * 
	 * @return the length of this vector.
	 */
	public double getLength() {
		// A zero vector has length 0, so callers dividing by it get NaN or infinity.
		return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
	}

	/**
	 * Gets X value.
	 * 
	 * @return X value
	 */
	public double getX() {
		return x;
	}

	/**
	 * Gets Y value.
	 * 
	 * @return Y value
	 */
	public double getY() {
		return y;
	}

	/**
	 * Gets Z value.
	 * 
	 * @return Z value
	 */
	public double getZ() {
		return z;
	}

	/**
	 * Checks two vectors are the same.
	 * 
	 * @return true if two vecotors are the same
	 */
	public boolean equals(Object other) {
		if (other instanceof Vector32) {
			Vector32 vector = (Vector32) other;
			// Exact comparison: 0.0 equals -0.0, and a vector with a NaN component never equals
			// itself.
			if (this.x == vector.x && this.y == vector.y && this.z == vector.z) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dots two vectors.
	 * 
	 * @param other
	 *            vector to dot
	 * @return the dot product of two vector
	 */
	public double dot(Vector32 other) {
		return this.x * other.getX() + this.y * other.getY() + this.z
				* other.getZ();
	}

	/**
	 * Sets the components of the vector.
	 * 
	 * @param x
	 *            x value
	 * @param y
	 *            y value
	 * @param z
	 *            z value
	 */
	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Sets the vector.
	 * 
	 * @param other
	 *            the new direction
	 */
	public void setFrom(Vector32 other) {
		this.x = other.getX();
		this.y = other.getY();
		this.z = other.getZ();
	}

	/**
	 * Gets hash code.
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// Equal vectors always hash equal (0.0 and -0.0 both give 0). Example (1, 2, 3): 100 +
		// 20000 + 3000000 = 3020100; fractions are truncated and large results clamp to the int
		// range.
		return (int) (this.x * 100.0 + this.y * 10000.0 + this.z * 1000000.0);
	}
	
	/**
	 * Sets X value of the vector.
	 * 
	 * @param x
	 *            x value
	 */
	public void setX(double x) {
		this.x = x;
	}

	/**
	 * Sets y value of the vector.
	 * 
	 * @param y
	 *            y value
	 */
	public void setY(double y) {
		this.y = y;
	}

	/**
	 * Sets Z value of the vector.
	 * 
	 * @param z
	 *            z value
	 */
	public void setZ(double z) {
		this.z = z;
	}
}

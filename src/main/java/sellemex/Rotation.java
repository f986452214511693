/*
 * Holds yaw, pitch and roll as cosine/sine pairs and applies them to Vector32 values in place.
 * setOrientation derives yaw and pitch from an acceleration vector for rotateInverse, and setRoll
 * derives the roll used by rotateXY.
 */
package sellemex;

/**
 * 回転情報
 *
 */
public class Rotation {
	// 方位角
	// azimuth-angle
	private double cosYaw;
	private double sinYaw;
	// 仰角
	// elevation-angle
	private double cosPitch;
	private double sinPitch;
	// ローリング
	private double cosRoll;
	private double sinRoll;
	
	/**
	 * デフォルトコンストラクタ
	 */
	public Rotation() {
		// 変換なし
		cosYaw = 1.;
		sinYaw = 0.;
		cosPitch = 1.;
		sinPitch = 0.;
		cosRoll = 1.;
		sinRoll = 0.;
	}

	// getter
	// cos(仰角)
	public double getCosPitch() {
		return cosPitch;
	}
	// cos(方位角)
	public double getCosYaw() {
		return cosYaw;
	}
	// sin(仰角)
	public double getSinPitch() {
		return sinPitch;
	}
	// sin(方位角)
	public double getSinYaw() {
		return sinYaw;
	}

	/**
	 * ロール角でY-Z成分を回転する
	 */
	public void rotateXY(Vector32 vec) {
		double y = vec.getY();
		double z = vec.getZ();
		vec.setY(y * cosRoll + z * sinRoll);
		vec.setZ(-y * sinRoll + z * cosRoll);
	}
	
	/**
	 * 逆回転
	 *
	 */
	public void rotateInverse(Vector32 vec) {
		// All three arguments are evaluated from the original components before set runs, so no
		// component is computed from an already rotated value.
		vec.set(
				vec.getX() * cosPitch * cosYaw + 
					vec.getY() * cosPitch * sinYaw - 
					vec.getZ() * sinPitch,
				-vec.getX() * sinYaw + 
					vec.getY() * cosYaw, 
				vec.getX() * sinPitch * cosYaw + 
					vec.getY() * sinPitch * sinYaw + 
					vec.getZ() * cosPitch
		);
	}

	// setter
	// cos(仰角)
	public void setCosPitch(double v) {
		cosPitch = v;
	}
	// cos(方位角)
	public void setCosYaw(double v) {
		cosYaw = v;
	}
	// 重力を考慮する
	public void setOrientation(Vector32 acc) {
		double l = Math.sqrt(
				acc.getX() * acc.getX() + 
				acc.getY() * acc.getY() + 
				acc.getZ() * acc.getZ());
		// cosPitch is taken as the non-negative root. A zero-length acc, or a zero X-Y part, makes
		// these divisions give NaN or infinite values.
		sinPitch = acc.getZ() / l;
		cosPitch = Math.sqrt(1. - sinPitch * sinPitch);
		l = Math.sqrt(acc.getX() * acc.getX() + acc.getY() * acc.getY());
		sinYaw = -acc.getY() / l;
		cosYaw = -acc.getX() / l;
	}
	// sin(仰角)
	public void setSinPitch(double v) {
		sinPitch = v;
	}
	// sin(方位角)
	public void setSinYaw(double v) {
		sinYaw = v;
	}

	// Y-Z成分からロール角を設定する
	// 成分が0の場合は設定しない
	public boolean setRoll(Vector32 xyz) {
	    double r = Math.sqrt(xyz.getY() * xyz.getY() + xyz.getZ() * xyz.getZ());
	    if (r == 0.) {
	    	return false;
	    }
	    // Example: after setRoll with (x, y, z), rotateXY maps that vector to (x, 0, r), since y'
	    // = y·z/r − z·y/r = 0 and z' = y²/r + z²/r = r. A zero Y-Z length keeps the previous roll.
	    double cx = xyz.getZ() / r;
	    double sx = xyz.getY() / r;
	    // cos(roll)
	    cosRoll = cx;
	    // sin(roll)
	    sinRoll = -sx;
	    return true;
	}
}

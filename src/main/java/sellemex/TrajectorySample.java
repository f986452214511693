package sellemex;

/**
 * 時刻付きの姿勢サンプル
 */
public class TrajectorySample {
	private double time;
	private Vector32 pose;
 
	/**
	 * コンストラクタ
	 */
	public TrajectorySample() {
		time = 0.;
		pose = new Vector32();
	}
	/**
	 * 姿勢を取得する
	 * @return	姿勢
	 */
	public Vector32 getPose() {
		// Returns the stored vector itself, so changing it changes this sample; the in-place
		// rotation in PostureDetector.computeStats depends on that.
		return pose;
	}
	/**
	 * 姿勢のX成分
	 */
	public double getX() {
		return pose.getX();
	}
	/**
	 * 姿勢のY成分
	 */
	public double getY() {
		return pose.getY();
	}
	/**
	 * 姿勢のZ成分
	 */
	public double getZ() {
		return pose.getZ();
	}
	/**
	 * サンプルの時刻
	 * @return	時刻
	 */
	public double getTime() {
		return time;
	}
	/**
	 * 状態設定
	 * @param t	時刻
	 * @param x X座標
	 * @param y	Y座標
	 * @param z	Z座標
	 */
	public void setState(double t, double x, double y, double z) {
		time = t;
		pose.set(x, y, z);
	}
	/**
	 * コピー
	 */
	public void setStateWithPose(double t, Vector32 pose) {
		time = t;
		this.pose.copyFrom(pose); // copy
	}
	/**
	 * 位置
	 */
	public void setPosition(double x, double y, double z) {
		// Leaves the time unchanged.
		pose.set(x, y, z);
	}
	public void setTime(double t) {
		time = t;
	}
}

/*
 * Keeps the last ten accepted speeds and damps speeds close to their minimum toward zero.
 */
package sellemex;

/**
 * 車速を補正するフィルタ
 */
public class SpeedFilter {
	/** 車速履歴 */
	private double[] aWindow;
	private int index;
	private double min;
	
	/**
	 * コンストラクタ
	 */
	public SpeedFilter() {
		int i;
		
		// 履歴を作成する
		aWindow = new double[DrivingSkillChecker.SMOOTH_FACTOR*2];
		for (i=0; i<DrivingSkillChecker.SMOOTH_FACTOR*2; i++) {
			aWindow[index] = 0f;
		}
		index = -1;
		min = 0f;
	}
	/**
	 * 車速履歴の最小値を取得する
	 * @return	最小値
	 */
	private double findMinimum() {
		double minV = Double.MAX_VALUE;
		
		// 全ての履歴を走査する
		for (int i=0; i<DrivingSkillChecker.SMOOTH_FACTOR*2; i++) {
			if (minV > aWindow[i]) 
				minV = aWindow[i];
		}
		return minV;
	}
	/**
	 * 車速履歴を更新する
	 * @param velocity	車速
	 * @param sigma		標準偏差
	 */
	public void push(double velocity, double sigma) {
		// !(sigma <= 1) also rejects NaN.
		if (!(sigma <= 1.))
			return;
		if (velocity < 0.)
			return;
		
		// 車速履歴を更新する
		index++;
		if (index == DrivingSkillChecker.SMOOTH_FACTOR*2) index = 0;
		// The minimum covers all ten slots, and unwritten slots hold 0, so min stays 0 and filter
		// passes speeds through until ten speeds are accepted.
		aWindow[index] = velocity;
		
		// 履歴中の最小値を算出する
		min = findMinimum();
	}

	/**
	 * 車速を補正する
	 * @param velocity	デバイス車速
	 * @return	補正後の車速
	 */
	public double filter(double velocity) {
		if (min <= 1.)
			return velocity;
		
		if (velocity > min+DrivingSkillChecker.SMOOTH_FACTOR)
			return velocity;
		
		// Within 5 above min, u = (v−min)/5 is mapped by (min+5)·u·(2−u). For example, min 10 and
		// v 12 give u 0.4 and 9.6, and v = min+5 gives min+5, meeting the passthrough case.
		velocity = (velocity-min)/DrivingSkillChecker.SMOOTH_FACTOR;
		if (velocity < 0.)
			return 0.;

		// 二次関数を構成する. x:0->1, y:0->1
		return -(min+DrivingSkillChecker.SMOOTH_FACTOR)*velocity*(velocity-2);
	}
	/**
	 * 算出された最小速度を取得する
	 */
	public double getMinimum() {
		return min;
	}
}

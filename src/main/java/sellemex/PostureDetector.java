/*
 * Turns a stream of acceleration samples into periodic averaged poses. Each update adds the sample
 * to a 10-slot moving average and stores that average in a 256-slot buffer. Once SAMPLE_PERIOD has
 * passed, or the buffer fills, computeStats un-rotates the buffered averages by the current
 * orientation, averages them and hands the result to a TrackFilter. That filter's output backs
 * getAveragePose and isStable, and state 3 or 4 tells callers a step just happened.
 */
package sellemex;

/**
 * 姿勢補正器
 */
public class PostureDetector {
	// 補正の平均化窓サイズ
	private final static int nAverage = 10;
	// サンプル数
	private final static int nSamples = 256;
	// サンプリング間隔
	private final static double SAMPLE_PERIOD = 1.;
	
	// 加速度センサ値
	private TrajectorySample[] samples;
	
	// インデックス
	private int nCurrent, nWindow;
	
	// 次にセンサ値を取得する時刻
	private double nextSamplingTime;
	
	// 平均化用の窓情報
	private TrajectorySample[] accel;
	
	// 統計処理の基準 (中間時刻と平均値)
	private TrajectorySample reference;
	
	// 窓内のセンサ値を平均したもの
	private Vector32 poseAverage;
	
	// 3D姿勢
	private Vector32 poseIn;
	
	private Rotation rotation;
	private TrackFilter tracks;
	
	// 処理状態
	private int state;

	private SensorListener listener = null;

	/**
	 * コンストラクタ
	 */
	public PostureDetector() {
		int i;
		
		// バッファを確保
		accel = new TrajectorySample[nAverage];
		samples = new TrajectorySample[nSamples];
		for (i=0; i<nSamples; i++) {
			samples[i] = new TrajectorySample();
		}
		for (i=0; i<nAverage; i++) {
			accel[i] = new TrajectorySample();
		}
		reference = new TrajectorySample();
	
		// 姿勢を保存するためのデータ
		poseIn = new Vector32();
		poseAverage = new Vector32();
		rotation = new Rotation();
	
		// 平均値の遷移を記録する
		tracks = new TrackFilter();
		
		// reset leaves nCurrent and nWindow at -1, so the first update writes slot 0 of both
		// buffers.
		reset();
	}

	/**
	 * 統計情報を設定する
	 */
	private void computeStats() {
		int i;
		
		// 姿勢から回転を求め, サンプルを逆回転する
		rotation.setOrientation(poseIn);
		// Rotates the stored samples in place, so the buffer holds inverse-rotated values from
		// here on.
		for (i=0; i<=nCurrent; i++) {
			rotation.rotateInverse(samples[i].getPose());
		}

		// 基準時刻はサンプル区間の中間とする
		reference.setTime((samples[0].getTime()+samples[nCurrent].getTime()) / 2.);
		
		// 各軸の平均化処理
		double x = 0., y = 0., z = 0.;
		// nCurrent is the last filled index, so the count is nCurrent + 1. The reference time, the
		// midpoint of the first and last sample, is set before this loop so each listener call
		// receives it.
		double n = nCurrent + 1;

		for (i=0; i<=nCurrent; i++) {
			x += samples[i].getX();
			y += samples[i].getY();
			z += samples[i].getZ();
			notifyListener(reference.getTime(), samples[i].getTime(), samples[i].getX(), samples[i].getY(), samples[i].getZ());
		}
		x /= n;
		y /= n;
		z /= n;
		// 平均値を記録する
		tracks.update(reference.getTime(), x, y, z);
		// 回転情報を渡す
		tracks.copyOutput(rotation);
		
		// 基準座標を設定する
		reference.setPosition(x, y, z);
	}

	/**
	 * 加速度値を平均化する
	 * @param pose	平均値を返す変数
	 */
	private void averageWindow(Vector32 pose) {
		double x = 0., y = 0., z = 0.;
		
		// 窓内の値を全て加算する
		for (int i=0; i<nAverage; i++) {
			x += accel[i].getX();
			y += accel[i].getY();
			z += accel[i].getZ();
		}
		// 平均を計算する
		pose.set(x / nAverage, y / nAverage, z / nAverage);
	}

	/**
	 * センサ値を更新する
	 */
	public void update(double t, double ax, double ay, double az, Vector32 orient) {
		// 方位を保存する
		poseIn.copyFrom(orient);

		// 平均化窓を更新する
		nWindow++;
		// Ring index; the window average always divides by 10, including slots not yet written
		// since construction.
		if (nWindow == nAverage) nWindow = 0;
		accel[nWindow].setState(t, ax, ay, az);

		// 窓内の加速度を平均する
		averageWindow(poseAverage);

		switch (state) {
		// On the first sample, this starts the buffer and schedules the first statistics one
		// SAMPLE_PERIOD later, overwriting the value set by reset.
		case 0:
			// 最初のサンプリング時刻を決定し、センサ値を取得する
			nextSamplingTime = t + SAMPLE_PERIOD;
			nCurrent++;
			// 開始時刻を保存する
			samples[nCurrent].setStateWithPose(t, poseAverage); // copy
			state = 1;
			break;
			
		// Samples not newer than the last buffered one are dropped without changing state, so
		// state 3 or 4 can persist across them.
		default:
			// 前回のサンプルより新しくない場合は処理無し
			if (t <= samples[nCurrent].getTime()) {
				break;
			}
			// レコードを追加する
			nCurrent++;
			
			// サンプル数が上限に達したら補正処理を開始する
			if (nCurrent == nSamples) {
				// 補正処理に変更する
				state = 3;
				// 配列に空き領域がなくなったので平均処理する
				// 仮のインデックス値を設定する
				nCurrent--;
				// Buffer full: nCurrent is stepped back to 255 so statistics cover all slots, then
				// the current sample starts a new buffer in slot 0.
				computeStats();
				nCurrent = 0;
				// 現在のサンプルを先頭に保存する
				samples[0].setStateWithPose(t, poseAverage); // copy
				nextSamplingTime = t + SAMPLE_PERIOD;
				break;
			}
			if (state == 4 || state == 3) {
				// State 2 marks an ordinary accumulating sample after a statistics step.
				state = 2;
			}
			// サンプリング時刻が来たら統計処理する
			if (t >= nextSamplingTime) {
				nextSamplingTime = t + SAMPLE_PERIOD;
				state = 4;
				// 追加前までのレコードで統計を計算する
				nCurrent--;
				// The triggering sample is excluded: statistics cover slots 0..nCurrent-1, and the
				// trigger becomes slot 0 of the next period.
				computeStats();
				nCurrent = 0;
				// 現在のサンプルを先頭に保存する
				samples[0].setStateWithPose(t, poseAverage); // copy
			} else {
				// 次のサンプリング時刻が来るまでただセンサ値を取得する
				samples[nCurrent].setStateWithPose(t, poseAverage); // copy
			}
			break;
		}
	}
	
	// 更新回数
	public int getPostureCount() {
		return tracks.getUpdateCount();
	}
	// 基準姿勢
	public Vector32 getReferencePose() {
		return reference.getPose();
	}
	// 平均値
	public Vector32 getAveragePose() {
		return tracks.getPosition();
	}
	// 最後に取得した時刻
	public double getLastValue() {
		// Returns 0 before the first update; otherwise the time of the newest window sample.
		return nWindow == -1 ? 0. : accel[nWindow].getTime();
	}
	// 状態
	public int getState() {
		return state;
	}
	// コンバージェンスしたか?
	public boolean isStable() {
		return tracks.isConverged();
	}
	/**
	 * リセットする
	 */
	public void reset() {
		// Does not touch tracks or the buffer contents; clearStats resets the TrackFilter
		// separately.
		nCurrent = -1;
		nWindow = -1;
		nextSamplingTime = 1.;
		state = 0;
	}
	/**
	 * データをクリアする
	 */
	public void clearStats() {
		tracks.reset();
	}
	/**
	 * 加速度を送信する
	 *
	 */
	public void applyAcceleration(double t, double ay) {
		// |ay| must exceed AMAX_ABNORMAL (2.0); exactly ±2 is ignored, matching classifyPosture.
		if (ay > DrivingSkillChecker.AMAX_ABNORMAL) {
			tracks.track(t);
		} else if (ay < -DrivingSkillChecker.AMAX_ABNORMAL) {
			tracks.trackRotated(t);
		}
	}
	/**
	 * リスナに通知する
	 */
	public void notifyListener(double t0, double t, double ax, double ay, double az) {
		if (listener != null) {
			listener.onEvent(t0, t, ax, ay, az);
		}
	}
	/**
	 * 送信されてきた加速度から記録値を判定する
	 */
	public int classifyPosture(double ay) {
		if (ay > DrivingSkillChecker.AMAX_ABNORMAL) return 1;
		else if (ay < -DrivingSkillChecker.AMAX_ABNORMAL) return -1;
		return 0;
	}
}

/*
 * Combines posture and location streams into counts, distances and four 0-100 scores.
 * onPostureSample feeds a PostureDetector and, after each new statistics window with a converged
 * average, updates the grid cell and, while recording, the Vth, Up, Down, Left/Right and level
 * checkers. onLocationSample filters speed, derives the two acceleration values, passes
 * lateralValue to the detector and accumulates total and stable distance while recording.
 * startRecording and stopRecording gate the counting, and the score getters scale each checker's
 * score, computed from stableDistance, to the requested maximum.
 */
package sellemex;

/**
 * 運転評価クラス
 *
 */
public class DrivingSkillChecker {
	// 離散化分解能
	private double resolutionX;
	private double resolutionY;
	
	// 走行距離
	private double distance;
	// 姿勢が安定している間の走行距離
	private double stableDistance;
	// 前回の座標 (-1は未取得)
	private double lastX;
	private double lastY;
	
	/**
	 * 初期化する
	 */
	private void initialize() {
		// 離散化分解能を設定する.
		resolutionX = 0.025;
		resolutionY = 0.025;
		// 姿勢フィルタ初期化
		posture = new PostureDetector();
		// 座標補正フィルタ初期化
		tracker = new LatLonInfo();
		// 速度計算クラス初期化
		speedFilter = new SpeedFilter();
		// -1は未計算
		filteredSpeed = -1.0;
		
		// 加速度計算クラス初期化
		segment = new AccelerationEstimator();
		
		lateralValue = 0.;
		longitudinalValue = 0.;
		
		// 姿勢変化の検出処理
		postureState = new ConvergenceChecker();
		
		// Vthオーバーの検出処理
		overCheck = new OverVthCheck();
		
		// Up現象検出処理
		upCheck = new UpCheck(leftThreshold, rightThreshold);
		
		// Down現象検出処理
		downCheck = new DownCheck(leftThreshold, rightThreshold);
		
		// Left/Right現象検出処理
		leftRightCheck = new LeftRightCheck(leftThreshold, rightThreshold);
		
		// レベル検出処理
		levelCheck = new HandlingCheck(leftThreshold, rightThreshold);
	
		// 評価結果
		cellX = 0;
		cellY = 0;
		
		recording = false;
		// 姿勢の更新回数
		postureCount = 0;
		
		// 走行距離
		distance = 0.;
		stableDistance = 0.;
		// -1 marks that no previous fix exists, so the first fix adds no distance.
		lastX = -1.;
		lastY = -1.;
	}
	
	// ログ出力
	private Logger logSink = null;
	/**
	 * ログを出力する
	 * @param s 文字列
	 */
	private void logMessage(String s) {
		// Does nothing while logSink is null, and log below behaves the same way.
		if (logSink != null) {
			logSink.write(s);
		}
	}
	/**
	 * デフォルトコンストラクタ
	 */
	public DrivingSkillChecker() {
		initialize();
	}
	
	// 満点
	static final double MAX_SCORE = 100.0;
		
	// 閾値の刻み幅
	static final double VTH_SYMPTOM_STEP = 0.05;
	/**
	 * The Up, Down and Vth thresholds start at 0.05, and the left/right thresholds start at 0.025;
	 * both use the same 0.05 step.
	 */
	static final double VTH_SYMPTOM_START = VTH_SYMPTOM_STEP;
	static final double AY_SYMPTOM_STEP = VTH_SYMPTOM_STEP;
	static final double AY_SYMPTOM_START = VTH_SYMPTOM_START/2.;
	// 閾値の段数
	static final int MAX_SYMPTOMS = 5;
	// この値を超える加速度を異常とみなす
	static final double AMAX_ABNORMAL = 2.0;
	// 車速フィルタの幅 (履歴数はこの2倍)
	static final int SMOOTH_FACTOR = 5;

	// 2秒以上離れていないと同じ事象として数える
	static final int SYMPTOM_MERGIN = 2;
		
	/**
	 * 座標番地を計算する
	 * @param x	X座標
	 * @param y	Y座標
	 */
	private void updateCell(double x, double y) {
		boolean mx = x < 0.;
		if (mx) x = -x;
		// Splitting off the sign truncates the magnitude. For example, -0.06 at resolution 0.025
		// gives 2.4, then 2, then -2. Cell 0 therefore spans (-0.025, 0.025), twice as wide as any
		// other cell.
		cellX = (mx ? -1 : 1) * (int)(x / resolutionX);
		boolean my = y < 0.;
		if (my) y = -y;
		cellY = (my ? -1 : 1) * (int)(y / resolutionY);
	}

	/**
	 * 小数点以下3桁表記を行う
	 */
	public static String format(double v) {
		int i = (int)(v);
		// The fraction is truncated, not rounded: 3.14159 gives 3 and (int)141.59 = 141, printed
		// as "3.141". Locale.ROOT keeps the digits independent of the default locale.
		return ""+i+"."+String.format(java.util.Locale.ROOT, "%03d", (int)(v*1000.-i*1000.));
	}

	/**
	 * ログを出力する
	 */
	private void log(String text) {
		if (logSink != null) {
			logSink.log(text);
		}
	}
	
	// 姿勢検出器
	private PostureDetector posture;
	// 取得座標を保存するクラス
	private LatLonInfo tracker;
	// 車速を補正するフィルタ
	private SpeedFilter speedFilter;
	// 補正後の車速
	private double filteredSpeed;

	// 車速から加速度を求める
	private AccelerationEstimator segment;

	// 横加速度
	private double lateralValue;

	// 縱加速度
	private double longitudinalValue;

	// 姿勢変化の検出
	private ConvergenceChecker postureState;
	
	// 走行での発生回数測定
	private OverVthCheck overCheck;
	
	// 上発生回数測定
	private UpCheck upCheck; // 上
	
	// 下発生回数測定
	private DownCheck downCheck; // 下
	
	// 左右発生回数測定
	private LeftRightCheck leftRightCheck;
	
	// レベル測定
	private HandlingCheck levelCheck;
	
	// 座標番地
	private int cellX;
	private int cellY;
	// 記録中か?
	private boolean recording;
	
	// 姿勢の更新回数
	private int postureCount;

	// スコア曲線のパラメータ
	private double leftThreshold = 100.0;
	/**
	 * Field initializers run before the constructor body, so initialize already sees 100 and 3000
	 * when it builds the checkers. With maxPenalty 100, ScoreCurve returns 100 for any distance.
	 */
	private double rightThreshold = 3000.0;

	// インタフェース
	private SensorListener listener = null;

	/**
	 * 値を通知する
	 */
	public void notifyFrame(double t, double v, double turn, int symptom) {
		if (listener != null) {
			listener.onSample(t, v, turn, symptom);
		}
	}

	// 外部から与えられる情報
	/**
	 * 加速度センサ値を受け取る
	 * 
	 * @param t 時刻
	 * @param x 加速度X
	 * @param y 加速度Y
	 * @param z 加速度Z
	 */
	public void onPostureSample(double t, double x, double y, double z) {
		// Ignores a sample that is not later than the newest one in the posture window, or that
		// comes less than 0.005 after it. Before any sample that time is 0, so t must be at least
		// 0.005.
		if (posture.getLastValue() >= t || t - posture.getLastValue() < 0.005) return;

		// 姿勢が変化した場合は統計をクリアする
		if (postureState.update(t, x, y, z)) {
			postureState.reset();
			log("//postureChange!\t" + postureState.getStableCount() + "\t" + format(t));
			posture.clearStats();
			return;
		}
		posture.update(t, x, y, z, postureState.getSlowValue());
		// States 3 and 4 last from the sample that triggered a statistics step until the next
		// newer sample sets state 2, so this block follows each new statistics window.
		if (posture.getState() == 4 || posture.getState() == 3) {
			// The cell only changes while the tracked average is converged; the checkers
			// additionally require recording.
			if (isStable()) {
				updateCell(posture.getAveragePose().getZ(), posture.getAveragePose().getY());
				if (recording) {
					overCheck.update(t, getVth());
					upCheck.update(t, posture.getAveragePose().getZ());
					downCheck.update(t, posture.getAveragePose().getZ());
					leftRightCheck.update(t, posture.getAveragePose().getY());
					levelCheck.update(t, posture.getAveragePose().getZ(), posture.getAveragePose().getY());
				}
			}
			// Building this log line calls getPostureCount, which also refreshes postureCount
			// while recording.
			Vector32 reference = getReferencePose();
			Vector32 average = getAveragePose();
			log("//REAL_LOG_ACC\t" + format(t) + "\t" + isSegmentActive(t) + "\t" + filteredSpeed + "\t" + longitudinalValue + "\t" + lateralValue + "\t" + getPostureChangeCount() + "\t" + isStable()
					+ "\t" + recording + "\t" + reference.getX() + "\t" + reference.getY() + "\t" + reference.getZ() + "\t" + average.getX() + "\t" + average.getY()
					+ "\t" + average.getZ() + "\t" + getPostureCount() + describeOverVth() + describeUp() + describeDown() + describeLeftRight() + describeLevel() + "\t" + getCellX() + "\t" + getCellY() + "\t"
					+ getUpScore(25) + "\t" + getDownScore(25) + "\t" + getLeftRightScore(25) + "\t" + getLevelScore(25) + "\t" + getTotalScore(100));
			// Beyond ±2 cells, i.e. a pose component of magnitude at least 0.075, the latest fix
			// from tracker is written through logMessage.
			if (getCellX() > 2 || getCellX() < -2 || getCellY() > 2 || getCellY() < -2) {
				logMessage(format(t) + "\t" + getCellX() + "\t" + getCellY() + "\t" + tracker.getLat2(0) + "\t" + tracker.getLon2(0));
			}
		}
	}

	/**
	 * 位置情報を受け取る
	 * 
	 * @param t 時刻
	 * @param ignored 未使用
	 * @param x 座標X
	 * @param y 座標Y
	 * @param speed 車速 (負の場合は無視する)
	 */
	public void onLocationSample(double t, double ignored, double x, double y, double speed) {
		// Drops negative speeds and fixes that are not later than the last one tracker accepted.
		if (speed < 0. || tracker.getTime() >= t) return;

		// Converts m/s to km/h, the unit SpeedFilter's limits of 1 and 5 apply to.
		double speedKmh = speed * 3.6;
		double sigma = tracker.update(t, x, y);
		// push ignores the speed when sigma exceeds 1, but filter still runs on every fix, using
		// the last stored minimum.
		speedFilter.push(speedKmh, sigma);
		double filtered = filteredSpeed = speedFilter.filter(speedKmh);
		segment.add(t, filtered);
		lateralValue = segment.getSlope();
		longitudinalValue = segment.getEstimate();
		// A lateralValue beyond ±AMAX_ABNORMAL makes posture call a track method on its
		// TrackFilter.
		posture.applyAcceleration(t, lateralValue);
		// 記録中は走行距離を積算する
		if (recording) {
			double previousY = lastY;
			// lastX and lastY are updated even when not recording, so the first fix after
			// startRecording adds the distance from the last fix before it. weightedError returns
			// a squared value, so its root is added.
			if (previousY != -1.0) {
				double errorSquared = ErrorMath.weightedError(x, y, lastX, previousY);
				distance += Math.sqrt(errorSquared);
				// stableDistance, the input to every score, grows only while the posture average
				// is converged.
				if (posture.isStable()) {
					stableDistance += Math.sqrt(errorSquared);
				}
			}
		}
		lastY = y;
		lastX = x;
		log("//REAL_LOG_LOC\t" + format(t) + "\t" + x + "\t" + y + "\t" + speedKmh + "\t" + sigma + "\t" + speedFilter.getMinimum() + "\t" + filteredSpeed + "\t"
				+ longitudinalValue + "\t" + lateralValue + "\t" + posture.classifyPosture(lateralValue) + "\t" + getCellX() + "\t" + isStable());
		notifyFrame(t, longitudinalValue, lateralValue, postureState.getStableCount());
	}

	/**
	 * 記録を開始する
	 * @param clear	trueなら集計をクリアする
	 */
	public void startRecording(boolean clear) {
		// Without clear, counters and distances continue from the previous recording. Cell,
		// postureCount and the last position are not reset here in either case.
		if (clear) {
			overCheck.reset();
			upCheck.reset();
			downCheck.reset();
			leftRightCheck.reset();
			levelCheck.reset();
			distance = 0.;
			stableDistance = 0.;
		}
		recording = true;
	}

	/**
	 * 記録を停止する
	 */
	public void stopRecording() {
		recording = false;
	}

	public String describeLeftRight() {
		return leftRightCheck.describe();
	}

	public String describeDown() {
		return downCheck.describe();
	}

	// 姿勢変化の回数
	public int getPostureChangeCount() {
		return postureState.getStableCount();
	}

	public String describeLevel() {
		return levelCheck.describeCounts();
	}

	public String describeOverVth() {
		return overCheck.describe();
	}

	// 記録中のみ更新回数を取得する
	public int getPostureCount() {
		// After stopRecording, the value last read while recording is returned unchanged.
		if (recording) {
			postureCount = posture.getPostureCount();
		}
		return postureCount;
	}

	public String describeUp() {
		return upCheck.describe();
	}

	public boolean isRecording() {
		return recording;
	}

	public int getCellX() {
		return cellX;
	}

	public int getCellY() {
		return cellY;
	}

	/**
	 * 上方向の点数を満点maxで取得する
	 */
	public int getUpScore(int max) {
		// The checker score (0-100) is scaled to max and rounded, so 80 with max 25 gives 20.
		return (int)Math.round(upCheck.getScore(stableDistance) * max / 100.0);
	}

	/**
	 * 左右方向の点数を満点maxで取得する
	 */
	public int getLeftRightScore(int max) {
		return (int)Math.round(leftRightCheck.getScore(stableDistance) * max / 100.0);
	}

	/**
	 * レベルの点数を満点maxで取得する
	 */
	public int getLevelScore(int max) {
		return (int)Math.round(levelCheck.computeResidual(stableDistance) * max / 100.0);
	}

	/**
	 * 下方向の点数を満点maxで取得する
	 */
	public int getDownScore(int max) {
		return (int)Math.round(downCheck.getScore(stableDistance) * max / 100.0);
	}

	/**
	 * 4項目の合計点を満点maxで取得する
	 */
	public int getTotalScore(int max) {
		// Integer division: max 100 gives 25 per part, but max 10 gives 2 per part, so the total
		// can only reach 8. Each part is also rounded separately.
		int quarter = max / 4;
		return getUpScore(quarter) + getDownScore(quarter) + getLeftRightScore(quarter) + getLevelScore(quarter);
	}

	public Vector32 getAveragePose() {
		return posture.getAveragePose();
	}

	public Vector32 getReferencePose() {
		return posture.getReferencePose();
	}

	// 基準姿勢のY-Z成分の大きさ
	public double getVth() {
		Vector32 pose = posture.getReferencePose();
		// Length of the reference pose in the Y-Z plane, which overCheck compares with its 0.05 to
		// 0.25 thresholds.
		return Math.sqrt(pose.getY() * pose.getY() + pose.getZ() * pose.getZ());
	}

	public boolean isSegmentActive(double t) {
		return segment.isNear(t);
	}

	// 走行距離がlimit未満か?
	public boolean isDistanceBelow(double limit) {
		// Uses the total distance, including stretches where the posture was not converged.
		return distance < limit;
	}

	public boolean isStable() {
		return posture.isStable();
	}
}

/*
 * Holds the GPS-log debug settings: whether GPS data is logged, whether a run replays a log, the
 * save directory and the load file path. setDebugEnableGps sets both flags from one mode, so at
 * most one of them is true. The class also hands out a lock object created in the constructor,
 * though no method here synchronizes on it.
 */
package jp.co.garmeno.palocctrl;

/**
 * GPS輻輳時の新デバッグ系関数の補助
 */

public class PALocMatchDebug {

	private boolean bEnableGpsLogging = false;						// GPSログ保存有効/無効
	private boolean bEnableRunWithUsingGpsLog = false;				// GPSログで実走有効/無効
	private String saveLogDirPath = null;							// GPSログ保存パス
	private String loadLogFilePath = null;							// GPSログ読込みファイルパス
	private Object PALocLocationLock = null;

	/**
	 * コンストラクタ
	 */
	public PALocMatchDebug() {
		try {
			bEnableGpsLogging = false;
			bEnableRunWithUsingGpsLog = false;
			saveLogDirPath = null;
			loadLogFilePath = null;
			PALocLocationLock = new Object();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 設定取得
	 */
	public boolean getDebugEnableGpsLogging() {						// GPSログ保存有効/無効
		return bEnableGpsLogging;
	}

	public boolean getDebugEnableRunWithGps() {						// GPSログで実走有効/無効
		return bEnableRunWithUsingGpsLog;
	}

	public String getDebugPathLoadFile() {							// GPSログ読込みファイルパス
		return loadLogFilePath;
	}

	public String getDebugPathSaveDir() {							// GPSログ保存パス
		return saveLogDirPath;
	}

	public Object getPALocLocationLock(){							// 汎用排他処理用ロック
		return PALocLocationLock;
	}

	/**
	 * デバッグ時GPSデータ使用モード一括設定
	 */
	public void setDebugEnableGps(PAMapMatching.MAP_MATCH_DEBUG_LOG enable) {
		// OFF clears both flags, SAVE turns on only logging, and LOAD turns on only replay; a null
		// argument makes the enum switch throw NullPointerException.
		switch (enable) {
		case MAP_MATCH_DEBUG_OFF:
			bEnableGpsLogging = false;
			bEnableRunWithUsingGpsLog = false;
			break;

		case MAP_MATCH_DEBUG_SAVE:
			bEnableGpsLogging = true;
			bEnableRunWithUsingGpsLog = false;
			break;

		case MAP_MATCH_DEBUG_LOAD:
			bEnableGpsLogging = false;
			bEnableRunWithUsingGpsLog = true;
			break;

		default:
			// Any other constant falls back to OFF through a recursive call that ends in the first
			// case.
			setDebugEnableGps(PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF);
			break;
		}
	}

	/**
	 * デバッグ時GPSログ読込みファイルパス設定
	 */
	public void setDebugPathLoadFile(String path) {
		// The path is stored as given, with no check, and null is accepted.
		loadLogFilePath = path;
	}

	/**
	 * デバッグ時GPSログ保存パス設定
	 */
	public void setDebugPathSaveDir(String path) {
		saveLogDirPath = path;
	}

}

/*
 * Wraps the app.tracking.Tracker obtained from Tracker.getInstance for sending page views and
 * related calls. The constructor fixes the context and a test flag that every later call passes
 * on, and sets the site ID. Each method first returns early on API level 8 or below. It then calls
 * the tracker inside a try that logs any Throwable's stack trace as a warning, so no call throws
 * to the caller.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.tracking.Tracker;

public class YSSensPvRequest {

	private final Tracker yjPvLibrary = Tracker.getInstance();
	/**
	 * Stays null if the constructor returned early or both context sources were null; later calls
	 * then pass null to the tracker.
	 */
	private Context mContext            = null;
	/**
	 * True for any environment other than exactly "production"; false when the constructor exits
	 * early or fails before setting it.
	 */
	private boolean test                = false;

	/** [API]YSSensPvRequestを初期化
	 * @param context アプリケーションコンテキスト
	 */
	public YSSensPvRequest(Context context) {
		if (isPvUnsupport()) {
			SensorUtil.log("YSSensPvRequest : Android2.3未満では動作しません");
			return;
		}

		try {
			mContext = context;

			// Contextが指定されていない場合、設定に保持されたContextが有効ならそれを使用する
			if (mContext != null) {
				// This object then holds the application context, not a passed Activity.
				mContext = mContext.getApplicationContext();
			}
			else if (Config.getInstance().context != null) {
				mContext = Config.getInstance().context;
			}

			// 接続先がproduction以外の場合はテストモードにする
			test     = !Config.getInstance().getEnvironment().equals("production");

			// SiteIdが有効な場合のみライブラリへ設定する
			if (SensorUtil.isNotEmpty(Config.getInstance().getSiteId())) {
				yjPvLibrary.setSiteId(Config.getInstance().getSiteId());
			}
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}

	/** [API]PVデバッグ用：bcookieを直接設定
	 * @param telvevel telvevel
	 */
	void generateTelveVel(String telvevel) {
		if (isPvUnsupport()) {
			SensorUtil.log("generateTelveVel : Android2.3未満では動作しません");
			return;
		}
		try {
			yjPvLibrary.trackEvent(mContext, telvevel, test);
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}

	/** [API]bcookieを取得
	 * @return telvevel
	 */
	public final String getTelvevel() {
		// Stays null when unsupported, when neither the cached nor the loaded telvevel exists, or
		// when a call throws.
		String telvevel = null;

		if (isPvUnsupport()) {
			SensorUtil.log("getTelvevel : Android2.3未満では動作しません");
			return telvevel;
		}

		try {
			telvevel = yjPvLibrary.getSessionId();

			if (telvevel == null) {
				telvevel = yjPvLibrary.getAppVersion(mContext);
			}
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}

		return telvevel;
	}

	/** [API]sync=false（非同期）で、PVリクエストを送信
	 * @param url ロギングするURL
	 * @param referrer リファラ
	 */
	public final void pvRequest(String url, String referrer) {

		if (isPvUnsupport()) {
			SensorUtil.log("pvRequest : Android2.3未満では動作しません");
			return;
		}

		try {
			// Defaults to an asynchronous send; the three-argument overload repeats the version
			// check and has its own catch.
			pvRequest(url, referrer, false);
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}

	/** [API]PVリクエストを送信
	 * @param url ロギングするURL
	 * @param referrer リファラ
	 * @param sync 同期リクエスト
	 */
	public final void pvRequest(String url, String referrer, boolean sync) {

		if (isPvUnsupport()) {
			SensorUtil.log("pvRequest : Android2.3未満では動作しません");
			return;
		}

		try {
			yjPvLibrary.trackPageView(mContext, url, referrer, sync, test);
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}

	/** [API]PVリクエストの結果取得
	 * @param listener YSSensPvRequestListener
	 */
	public final void setYSSensPvRequestListener(YSSensPvRequestListener listener) {

		if (isPvUnsupport()) {
			SensorUtil.log("setYSSensPvRequestListener : Android2.3未満では動作しません");
			return;
		}

		try {
			// Accepted because YSSensPvRequestListener implements TrackerListener.
			yjPvLibrary.setListener(listener);
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}


	/** [API]Bcookie同期機能を開始
	 */
	public final void startTelvevelSync() {

		if (isPvUnsupport()) {
			SensorUtil.log("startTelvevelSync : Android2.3未満では動作しません");
			return;
		}

		try {
			yjPvLibrary.pauseSession(mContext);
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}

	/** [API]Bcookie同期機能を終了
	 */
	public final void stopTelvevelSync() {

		if (isPvUnsupport()) {
			SensorUtil.log("stopTelvevelSync : Android2.3未満では動作しません");
			return;
		}

		try {
			yjPvLibrary.stopSession(mContext);
		}
		catch (Throwable throwable) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			pw.flush();
			SensorUtil.logWarning(sw.toString());
		}
	}


	/**
	 * Android 2.3未満判定
	 * @return true: Android 2.3未満でライブラリが利用できない場合 false: 利用可能
	 */
	private boolean isPvUnsupport() {
		// Android SDK2.3未満では動作しない。
		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
			return true;
		}
		return false;
	}

}

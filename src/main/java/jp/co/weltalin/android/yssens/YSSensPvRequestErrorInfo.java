/*
 * Subclass of the tracker's TrackingError handed to YSSensPvRequestListener.requestFail.
 * fromYJPvErrorInfo copies the error code, message and HTTP status from a tracker error into a new
 * instance.
 */
package jp.co.weltalin.android.yssens;

import app.tracking.TrackingError;

/** エラー情報を格納するクラスです。
 *
 */
public class YSSensPvRequestErrorInfo extends TrackingError {

	public YSSensPvRequestErrorInfo() {
		// fromYJPvErrorInfo overwrites the code 0 and the empty message set here.
		super(0,"");
	}

	/** PvErrorInfo -> YSSensPvRequestErrorInfo
	 * @return YSSensPvRequestErrorInfo
	 */
	static YSSensPvRequestErrorInfo fromYJPvErrorInfo(TrackingError yjerrorInfo) {
		// A null argument throws NullPointerException at the first getter.
		YSSensPvRequestErrorInfo ysSensPvRequestErrorInfo = new YSSensPvRequestErrorInfo();
		ysSensPvRequestErrorInfo.setErrorCode(yjerrorInfo.getErrorCode());
		ysSensPvRequestErrorInfo.setErrorMessage(yjerrorInfo.getErrorMessage());
		ysSensPvRequestErrorInfo.setHttpStatusCode(yjerrorInfo.getHttpStatusCode());
		return ysSensPvRequestErrorInfo;
	}

}

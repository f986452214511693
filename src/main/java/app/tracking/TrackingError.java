/*
 * Carries a tracking request error: one of the negative codes below, a message and an optional
 * HTTP status. All three values stay changeable through setters after construction.
 */
package app.tracking;

/**
 * CSCへのリクエスト時に起きる代表的なエラー情報クラス.<br>
 */

public class TrackingError {
	/**
	 * Codes run from -1 to -9 and are all distinct, so callers can compare them by value.
	 */
	public static final int UNSUPPORTED_ENCODING_ERROR = -1;
	public static final int AAG_REQUEST_ERROR = -2;
	public static final int HTTP_ERROR = -3;
	public static final int RESPONSE_JSON_PARSE_ERROR = -4;
	public static final int AD_STATUS_ERROR = -5;
	public static final int AD_JSON_PARSE_ERROR = -6;
	public static final int CSC_URL_NOT_EXIST_ERROR = -7;
	public static final int CSC_REQUEST_ERROR = -8;
	public static final int AAG_ERROR = -9;

	private int mErrorCode;
	/**
	 * Both constructors overwrite this default, even with a null message.
	 */
	private String mErrorMessage = "no message";
	/**
	 * Stays -1 unless the three-argument constructor or the setter supplies a status.
	 */
	private int mHttpStatusCode = -1;

	public TrackingError(int errorCode, String errorMessage) {
		super();
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public TrackingError(int errorCode, String errorMessage, int httpStatusCode) {
		super();
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
		mHttpStatusCode = httpStatusCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}

	// ---------- setter ---------- //

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		mHttpStatusCode = httpStatusCode;
	}

}

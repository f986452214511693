/*
 * Abstract TrackerListener adapter: subclasses implement requestStart, requestSuccess and
 * requestFail, and requestFailed converts each tracker error into a YSSensPvRequestErrorInfo
 * before calling requestFail.
 */
package jp.co.weltalin.android.yssens;

import app.tracking.TrackingError;
import app.tracking.TrackerListener;

/** PVリクエストの結果を取得するListenerです。
 *
 */
public abstract class YSSensPvRequestListener implements TrackerListener {

	/** 送信開始時に呼び出されます。
	 *
	 */
    @Override
    public abstract void requestStart();
    
    /** 送信成功時に呼び出されます。
     * 
     */
    @Override
    public abstract void requestSuccess();

    /** 送信失敗時に呼び出されます。
     * 
     */
    public abstract void requestFail(YSSensPvRequestErrorInfo errInfo);

    @Override
    public void requestFailed(TrackingError err) {
        // error
        requestFail(YSSensPvRequestErrorInfo.fromYJPvErrorInfo(err));
    }

}

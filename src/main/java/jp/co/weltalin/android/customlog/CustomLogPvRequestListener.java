package jp.co.weltalin.android.customlog;

import app.tracking.TrackerListener;
import app.tracking.TrackingError;

/**
 * PV ログ送信の状態変化を受け取るコールバックを提供する抽象クラスです。
 *
 * <p>PV ログ送信部品でイベントが発生したとき、Listener に定義されたメソッドを呼び出します。</p>
 *
 */
public abstract class CustomLogPvRequestListener implements TrackerListener {
    /**
     * PV ログ送信が成功した時に呼び出されます。
     *
     */
    @Override
    public abstract void requestSuccess();

    /**
     * PV ログ送信が失敗した時に呼び出されます。
     *
     * @param errorInfo
     *        エラー情報
     */
    public abstract void requestFail(CustomLogPvRequestErrorInfo errorInfo);

    /**
     * PV ログ送信が開始された時に呼び出されます。
     *
     */
    @Override
    public abstract void requestStart();

    /**
     * PV ログ送信が失敗した時に PV ログ送信部品から呼び出されるメソッドです。
     *
     * <p>エラー情報を CustomLogPvRequestErrorInfo に変換して requestFail を呼び出します。</p>
     *
     * @param errorInfo
     *        エラー情報
     */
    @Override
    public void requestFailed(TrackingError errorInfo) {
        // Converts the tracker's error type before handing it to requestFail. A subclass that
        // overrides requestFailed no longer reaches requestFail.
        requestFail(CustomLogPvRequestErrorInfo.fromYJPvErrorInfo(errorInfo));
    }

}

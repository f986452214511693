/*
 * Adapts tracker errors to the SDK's own error type, so that listeners receive a
 * CustomLogPvRequestErrorInfo. The no-argument constructor starts from error code 0, and
 * fromYJPvErrorInfo copies the code, message and HTTP status across.
 */
package jp.co.weltalin.android.customlog;

import app.tracking.TrackingError;

/**
 * PV ログ送信エラー情報を表すクラスです。
 *
 * <p>PV ログ送信エラー発生時に CustomLogPvRequestListener から利用されます。</p>
 *
 */
public class CustomLogPvRequestErrorInfo extends TrackingError {

    /**
     * CustomLogPvRequestErrorInfo クラスのインスタンスを構築します。
     *
     */
    public CustomLogPvRequestErrorInfo() {
        super(0, "");
    }

    /**
     * A null argument throws NullPointerException at the first getter call.
     */
    static CustomLogPvRequestErrorInfo fromYJPvErrorInfo(TrackingError yjPvErrorInfo) {
        CustomLogPvRequestErrorInfo customLogPvRequestErrorInfo = new CustomLogPvRequestErrorInfo();
        customLogPvRequestErrorInfo.setErrorCode(yjPvErrorInfo.getErrorCode());
        customLogPvRequestErrorInfo.setErrorMessage(yjPvErrorInfo.getErrorMessage());
        customLogPvRequestErrorInfo.setHttpStatusCode(yjPvErrorInfo.getHttpStatusCode());
        return customLogPvRequestErrorInfo;
    }

}

package jp.co.weltalin.android.apps.navi.ui.driveRecord;

/**
 * パーミッションリクエストの結果返却用コールバック
 */
public interface PermissionCallback {

    /**
     * パーミッションが取得済みの場合に処理を行う
     */
    void onGranted();


    /**
     * パーミッションが未取得の場合に処理を行う
     */
    void onDenied();

}

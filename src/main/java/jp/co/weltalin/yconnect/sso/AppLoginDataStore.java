/*
 * Keeps small login-related strings in a private SharedPreferences file named
 * YconnectAppLoginData. Generic get, put and remove methods do the work, and named wrappers cover
 * the last logout time, the promotion dialog time and an app launch count key. Writes go through
 * apply(), so the in-memory value changes at once while the disk write happens in the background.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.Logger;

public class AppLoginDataStore {

    /**
     * ログ送出用タグ
     */
    private static final String logTag = "e";

    /**
     * ストレージ状態保持用変数
     */
    private SharedPreferences preferences;

    /**
     * ストレージ名
     */
    private String prefsName = "YconnectAppLoginData";

    /**
     * コンストラクタ
     */
    public AppLoginDataStore(Context context){
        // MODE_PRIVATE keeps the file readable only by this app, and every instance opened with
        // this name works on the same preferences.
        preferences = context.getSharedPreferences(
                        prefsName, Context.MODE_PRIVATE);
    }

    /**
     * 対応する値を削除する
     */
    public void removeKey(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 最終ログアウト時間を削除する
     */
    public void clearLastLogoutTime(){
        removeKey("last_logout_time");
    }

    /**
     * プロモーションダイアログ出力時間を削除する
     */
    public void clearPromotionDialogTime(){
        removeKey("login_promotion_dialog_display_time");
    }

    /**
     * アプリ起動回数を削除する
     */
    public void clearLaunchCount(){
        removeKey("num_of_launched_app_with_no_credentials");
    }

    /**
     * 値を取得する
     */
    public String getValue(String key){

        // A key that was never written, or was removed by removeKey, yields null rather than a
        // default string. That case is only logged, and the null is handed back to the caller.
        String value = preferences.getString(key, null);
        if (value == null) {
            Logger.info(logTag, "Failed to load " + key + ". value is not saved yet.");
        }

        return value;
    }

    /**
     * 最終ログアウト時間を取得する
     */
    public String getLastLogoutTime(){
        return getValue("last_logout_time");
    }

    /**
     * 最終プロモーションダイアログ出力時間を取得する
     */
    public String getPromotionDialogTime(){
        return getValue("login_promotion_dialog_display_time");
    }

    /**
     * 値を設定する
     */
    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 最終ログアウト時間を設定する
     * @param time ログアウト時刻
     */
    public void setLastLogoutTime(String time){
        putValue("last_logout_time",time);
    }

    /**
     * 最終プロモーションダイアログ出力時間を設定する
     * @param time ダイアログ出力時刻
     */
    public void setPromotionDialogTime(String time){
        // The time is stored exactly as given, so the caller picks the format.
        // ShowPromotionViewActivity passes System.currentTimeMillis() as decimal text.
        putValue("login_promotion_dialog_display_time",time);
    }
}

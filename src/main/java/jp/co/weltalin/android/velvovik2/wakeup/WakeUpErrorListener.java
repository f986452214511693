/*
 * Receives wake-up failures as WakeUpException and detected keywords as strings.
 */
package jp.co.weltalin.android.velvovik2.wakeup;

public interface WakeUpErrorListener {

    void onError(WakeUpException e);

    void onKeyword(String keyword);
}

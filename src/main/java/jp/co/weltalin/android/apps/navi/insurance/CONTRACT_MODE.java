/*
 * Three contract states, not set, not contracted and contracted, with no behaviour.
 */
package jp.co.weltalin.android.apps.navi.insurance;

public enum CONTRACT_MODE {
    NOT_SET,        // 未設定状態
    UN_CONTRACT,    // 未契約状態
    CONTRACT        // 契約状態
}

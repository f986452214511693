/*
 * Event types for the last-location collection state, each pairing a constant with a fixed string
 * value.
 */
package jp.co.weltalin.android.haas.location.util

enum class HaasLastLocationStatusType(val value: String) {

    EventStarted("HaasLastLocationStarted"),    // 位置情報収集開始イベント
    EventSuccess("HaasLastLocationSuccess"),    // 位置情報収集が成功したイベント
    EventSkip("HaasLastLocationSkip")           // 位置情報収集をスキップしたイベント

}

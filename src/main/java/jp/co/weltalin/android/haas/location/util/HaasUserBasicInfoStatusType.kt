/*
 * Start and completion event types for the user basic-info upload state.
 */
package jp.co.weltalin.android.haas.location.util

enum class HaasUserBasicInfoStatusType(val value: String) {

    EventStarted("HaasUserBasicInfoStarted"),

    EventCompleted("HaasUserBasicInfoCompleted")
}

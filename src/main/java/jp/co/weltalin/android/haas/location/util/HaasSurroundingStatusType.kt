/*
 * Start and completion event types for the surrounding-information upload state.
 */
package jp.co.weltalin.android.haas.location.util

enum class HaasSurroundingStatusType(val value: String) {

    EventStarted("HaasSurroundingEventStarted"),

    EventCompleted("HaasSurroundingEventCompleted")
}

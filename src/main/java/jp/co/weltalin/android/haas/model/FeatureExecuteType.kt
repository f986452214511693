/*
 * Execution mode choices for a feature: background, foreground, or none.
 */
package jp.co.weltalin.android.haas.model

enum class FeatureExecuteType {
    BACKGROUND,
    FOREGROUND,
    NONE
}

/*
 * Groups AppStatus entries into high, middle and low lists, each empty by default.
 */
package jp.co.weltalin.android.haas.model

data class FeatureAppsPriority(
    val high: List<AppStatus> = emptyList(),
    val middle: List<AppStatus> = emptyList(),
    val low: List<AppStatus> = emptyList(),
)

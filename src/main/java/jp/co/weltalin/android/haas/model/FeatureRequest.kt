/*
 * Pairs a background flag with an integer foreground value for a feature request.
 */
package jp.co.weltalin.android.haas.model

data class FeatureRequest(
    val background: Boolean,
    val foreground: Int
)

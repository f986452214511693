/*
 * Holds only the three-way outcome of a comparison: equal, greater or less.
 */
package jp.co.weltalin.android.velvovik2.internal.utils

internal class SemanticVersionChecker {

    enum class CompareResult {
        EQUAL,
        GREATER,
        LESS
    }
}

/*
 * Outcome of one detection call, with an optional matched keyword.
 */
package jp.co.weltalin.android.velvovik2.wakeup

data class WakeUpResult(val isWakeUp: Boolean, val keyword: String?)

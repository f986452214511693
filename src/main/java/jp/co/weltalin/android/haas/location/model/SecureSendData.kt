/*
 * Bundles one Bp record, a list of LocationData and the string tk.
 */
package jp.co.weltalin.android.haas.location.model

data class SecureSendData(
    val bp: Bp,
    val r: List<LocationData>,
    val tk: String
)

/*
 * Pairs a data string with the version label of its key.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class EncryptedData (
    val data: String,
    val keyVersion: String
)

package jp.co.weltalin.android.haas.storevisit.polygon.model

import com.squareup.moshi.Json

/**
 * The model of the public key.
 * @property version the version
 * @property value the value
 */
data class PublicKeyData(@Json(name = "ver") val version: Int, @Json(name = "val") val value: String)

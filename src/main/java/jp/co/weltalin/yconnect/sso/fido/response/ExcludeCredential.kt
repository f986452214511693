package jp.co.weltalin.yconnect.sso.fido.response

import app.fido.TransportListSerializer
import com.google.android.gms.fido.common.Transport
import kotlinx.serialization.Serializable

/**
 * One credential the server already holds for the user, so it is not registered twice.
 */
@Serializable
internal class ExcludeCredential(
    private val type: String,
    private val id: String,
    @Serializable(with = TransportListSerializer::class)
    private val transports: List<Transport>? = null,
) {
    fun getType(): String = type

    fun getId(): String = id

    fun getTransports(): List<Transport>? = transports
}

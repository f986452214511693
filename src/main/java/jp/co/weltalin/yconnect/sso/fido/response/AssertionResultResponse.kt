/*
 * Holds the server's reply to an assertion result once it is deserialized with
 * kotlinx.serialization: a status, an error message and an optional URL. Only the status and URL
 * have getters. Equality, hashing and the string form all cover every field, including the error
 * message.
 */
package jp.co.weltalin.yconnect.sso.fido.response

import kotlinx.serialization.Serializable

@Serializable
internal class AssertionResultResponse(
    private val status: String,
    private val errorMessage: String,
    private val url: String? = null
) {
    fun getStatus(): String {
        return status
    }

    fun getUrl(): String? {
        return url
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssertionResultResponse) return false

        if (status != other.status) return false
        if (errorMessage != other.errorMessage) return false
        if (url != other.url) return false

        return true
    }

    /**
     * Combines the fields with the usual multiplier of 31, and a null url contributes 0, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + errorMessage.hashCode()
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "AssertionResultResponse(status=$status, errorMessage=$errorMessage, url=$url)"
    }
}

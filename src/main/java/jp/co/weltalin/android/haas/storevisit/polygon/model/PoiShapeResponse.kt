/*
 * Holds a response code, last-modified text and a raw byte body; equality and hashing use the
 * array contents.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.model

internal data class PoiShapeResponse(
    val responseCode: Int,
    val lastModified: String,
    val bytes: ByteArray
) {
    /**
     * Overridden because data-class equality would compare the ByteArray by reference;
     * contentEquals compares it element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PoiShapeResponse

        if (responseCode != other.responseCode) return false
        if (lastModified != other.lastModified) return false
        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    /**
     * Hashes the array contents so that equal responses always give equal hash codes.
     */
    override fun hashCode(): Int {
        var result = responseCode
        result = 31 * result + lastModified.hashCode()
        result = 31 * result + bytes.contentHashCode()
        return result
    }
}

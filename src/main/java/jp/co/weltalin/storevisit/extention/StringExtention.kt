/*
 * Joins strings and converts text to and from gzip-compressed Base64; ungzipBase64 undoes
 * gzipBase64 by decoding Base64, inflating and reading UTF-8.
 */
package jp.co.weltalin.storevisit.extention

import org.apache.commons.codec.binary.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

internal fun concat(list: List<String>): String {
    val sb = StringBuilder()
    for (str in list) {
        sb.append(str)
    }
    return sb.toString()
}

@Throws(IOException::class)
internal fun gzipBase64(str: String): String {
    val bo = ByteArrayOutputStream()
    // Closing the writer through use finishes the gzip stream, so reading bo before it closes
    // would give truncated data.
    GZIPOutputStream(bo).bufferedWriter(Charsets.UTF_8).use { it.write(str) }
    val bytes = bo.toByteArray()
    return String(Base64.encodeBase64(bytes))
}

@Throws(IOException::class)
internal fun ungzipBase64(str: String): String {
    val bytes = Base64.decodeBase64(str.toByteArray())
    val bi = ByteArrayInputStream(bytes)
    return GZIPInputStream(bi).bufferedReader(Charsets.UTF_8).use { it.readText() }
}

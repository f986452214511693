/*
 * Builds and parses the provider's URIs for a given package name. Every builder starts from
 * contentUri, which appends poishapeinfo to the provider root, then adds the segments that one
 * provider pattern expects. The parsers read fixed segment positions, so each fits only URIs of
 * its matching shape. The public keys also serve as ContentValues keys for insert and update.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data.database

import android.net.Uri

object PoiShapeInfo {
    const val LAT = "lat"
    const val LNG = "lng"
    const val FILE_PATH = "path"
    const val LAST_MODIFIED = "lastModified"
    const val UPDATE_TIME = "updateTime"
    const val LENGTH = "length"

    private const val FILTER = "filter"
    private const val TIME = "time"
    private const val PATH = "poishapeinfo"
    private const val SUM = "sum"

    fun buildFileUri(
        packageName: String,
        path: String,
    ): Uri = contentUri(packageName).buildUpon().apply {
        appendQueryParameter(FILE_PATH, path)
    }.build()

    fun buildGetTimeUri(packageName: String, lat: String, lng: String): Uri = contentUri(packageName).buildUpon().apply {
        appendPath(LAT)
        appendPath(lat)
        appendPath(LNG)
        appendPath(lng)
        // The literal time segment selects the update-time query.
        appendPath(TIME)
    }.build()

    fun buildGetPathUri(packageName: String, lat: String, lng: String): Uri = contentUri(packageName).buildUpon().apply {
        appendPath(LAT)
        appendPath(lat)
        appendPath(LNG)
        appendPath(lng)
        // Ends in the segment "path", the same text as FILE_PATH.
        appendPath(FILE_PATH)
    }.build()

    fun buildUri(packageName: String, lat: String, lng: String): Uri = contentUri(packageName).buildUpon().apply {
        appendPath(LAT)
        appendPath(lat)
        appendPath(LNG)
        appendPath(lng)
    }.build()

    fun buildUri(packageName: String, timeBefore: Long): Uri = contentUri(packageName).buildUpon().apply {
        appendPath(UPDATE_TIME)
        appendPath(FILTER)
        // E.g. timeBefore 500 gives .../poishapeinfo/updateTime/filter/500.
        appendPath(timeBefore.toString())
    }.build()

    fun buildLengthSumUri(packageName: String): Uri = contentUri(packageName).buildUpon().apply {
        appendPath(LENGTH)
        appendPath(SUM)
    }.build()

    fun contentUri(packageName: String): Uri = DatabaseProvider.baseContentUri(packageName).buildUpon().run {
        appendPath(PATH)
        build()
    }

    fun getFilePath(uri: Uri): String? = uri.getQueryParameter(FILE_PATH)

    /**
     * Index 2 because segment 0 is poishapeinfo and 1 is the literal lat; getLng likewise reads
     * index 4.
     */
    fun getLat(uri: Uri): String = uri.pathSegments[2]

    fun getLng(uri: Uri): String = uri.pathSegments[4]

    /**
     * Throws NumberFormatException if segment 3 is not a whole number.
     */
    fun getTimeBefore(uri: Uri): Long = uri.pathSegments[3].toLong()
}

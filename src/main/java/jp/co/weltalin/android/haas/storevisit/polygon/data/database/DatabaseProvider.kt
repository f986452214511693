/*
 * Exposes the POI shape table and its gzip cache files to other apps through a content provider.
 * onCreate builds the authority from the package name and registers the URI patterns. Every other
 * entry point first runs the caller check, gets the DAO from DBExecutor and dispatches on the
 * matched code; unserved patterns throw IllegalArgumentException. insert creates an empty cache
 * file for a coordinate pair and stores its path in the row. openFile then opens that file by its
 * path, and delete removes both file and row, all within the sv-poi-shape folder under cacheDir.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data.database

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import jp.co.weltalin.android.haas.core.util.isYahooApp
import jp.co.weltalin.android.haas.storevisit.common.util.md5
import jp.co.weltalin.android.haas.storevisit.polygon.data.DBExecutor
import java.io.File

internal class DatabaseProvider : ContentProvider() {
    /**
     * Filled in onCreate with one code per pattern; '*' accepts any single segment and '#' only
     * digits.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    override fun onCreate(): Boolean {
        val context = context
        // Without a context the shared URIs get empty values rather than staying uninitialised,
        // and false reports an unsuccessful load.
        if (context == null) {
            AUTHORITY = ""
            CONTENT_URI = Uri.EMPTY
            return false
        }
        // Same string that baseContentUri builds, e.g. package a.b gives
        // a.b.provider.DatabaseProvider, so URIs from PoiShapeInfo for this package reach this
        // provider.
        AUTHORITY = "${context.packageName}.provider.DatabaseProvider"
        CONTENT_URI = Uri.parse("content://$AUTHORITY")
        uriMatcher.addURI(AUTHORITY, PATH_POLYGON, POLYGON)
        uriMatcher.addURI(AUTHORITY, PATH_POLYGON_LAT_LNG, POLYGON_LAT_LNG)
        uriMatcher.addURI(AUTHORITY, PATH_POLYGON_LAT_LNG_PATH, POLYGON_LAT_LNG_PATH)
        uriMatcher.addURI(AUTHORITY, PATH_POLYGON_LAT_LNG_TIME, POLYGON_LAT_LNG_TIME)
        uriMatcher.addURI(AUTHORITY, PATH_POLYGON_TIME_FILTER, POLYGON_TIME_FILTER)
        uriMatcher.addURI(AUTHORITY, PATH_POLYGON_LENGTH_SUM, POLYGON_LENGTH_SUM)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Without a context or a caller that passes the package check, the query yields null
        // rather than an exception.
        context ?: return null
        if (!isCallFromYahooApp) {
            return null
        }
        // The context was checked above, so the non-null assertion holds.
        val dao = DBExecutor.getDB(context!!).poiShapeInfoDao
        return with(uriMatcher) {
            when (match(uri)) {
                POLYGON_LAT_LNG -> {
                    // For .../poishapeinfo/lat/35.6/lng/139.7 the latitude is path segment 2 and
                    // the longitude segment 4.
                    dao.find(PoiShapeInfo.getLat(uri), PoiShapeInfo.getLng(uri))
                }
                POLYGON_LAT_LNG_PATH -> {
                    dao.findPath(PoiShapeInfo.getLat(uri), PoiShapeInfo.getLng(uri))
                }
                POLYGON_LAT_LNG_TIME -> {
                    dao.findUpdateTime(PoiShapeInfo.getLat(uri), PoiShapeInfo.getLng(uri))
                }
                POLYGON_TIME_FILTER -> {
                    // The last segment is digits only; for .../updateTime/filter/500 getTimeBefore
                    // returns 500.
                    dao.findLength(PoiShapeInfo.getTimeBefore(uri))
                }
                POLYGON_LENGTH_SUM -> {
                    dao.totalSize()
                }
                else -> {
                    // POLYGON is registered but has no query; only insert and openFile serve it.
                    throw IllegalArgumentException("Invalid URI: $uri")
                }
            }
        }
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (!isCallFromYahooApp) {
            return null
        }
        val context = context ?: return null
        val dao = DBExecutor.getDB(context).poiShapeInfoDao
        return when (uriMatcher.match(uri)) {
            POLYGON -> {
                if (values == null) return null
                // Both coordinates are required; a missing one returns null before any file is
                // created.
                val lat = values.getAsString(PoiShapeInfo.LAT) ?: return null
                val lng = values.getAsString(PoiShapeInfo.LNG) ?: return null
                val file = getFile(lat, lng) ?: return null
                // createNewFile leaves an existing file untouched, so inserting the same
                // coordinates again reuses the file.
                file.createNewFile()
                // The stored path always comes from getFile, replacing any path the caller sent;
                // toPoiShapeInfoTable reads the other columns from these same values.
                values.put(PoiShapeInfo.FILE_PATH, file.absolutePath)
                val id = dao.insert(values.toPoiShapeInfoTable())
                // The result is the insert URI with the DAO's id appended, e.g.
                // .../poishapeinfo/7.
                ContentUris.withAppendedId(uri, id)
            }
            else -> {
                throw IllegalArgumentException("Invalid URI: $uri")
            }
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        if (!isCallFromYahooApp) {
            return -1
        }
        val context = context ?: return -1
        val dao = DBExecutor.getDB(context).poiShapeInfoDao
        return when (uriMatcher.match(uri)) {
            POLYGON_LAT_LNG -> {
                val targetLat = PoiShapeInfo.getLat(uri)
                val targetLng = PoiShapeInfo.getLng(uri)
                // Length wins when both keys are present, so only one column changes per call; -1
                // means neither key was given.
                if (values?.containsKey(PoiShapeInfo.LENGTH) == true) {
                    dao.updateLength(targetLat, targetLng, values.getAsLong(PoiShapeInfo.LENGTH))
                } else if (values?.containsKey(PoiShapeInfo.UPDATE_TIME) == true) {
                    dao.updateTime(targetLat, targetLng, values.getAsLong(PoiShapeInfo.UPDATE_TIME))
                } else {
                    -1
                }
            }
            else -> {
                throw IllegalArgumentException("Invalid URI: $uri")
            }
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        if (!isCallFromYahooApp) {
            return -1
        }
        val context = context ?: return -1
        val dao = DBExecutor.getDB(context).poiShapeInfoDao
        return when (uriMatcher.match(uri)) {
            POLYGON_LAT_LNG -> {
                val lat = PoiShapeInfo.getLat(uri)
                val lng = PoiShapeInfo.getLng(uri)
                // getFile rebuilds the same MD5 name used at insert, so the cache file is removed
                // along with its row; a missing file is skipped.
                getFile(lat, lng)?.delete()
                dao.delete(lat, lng)
            }
            else -> {
                throw IllegalArgumentException("Invalid URI: $uri")
            }
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        if (!isCallFromYahooApp) {
            return null
        }
        return with(uriMatcher) {
            when (match(uri)) {
                POLYGON -> {
                    // The path travels as a query parameter, which UriMatcher ignores, so URIs
                    // from buildFileUri match POLYGON.
                    val path = PoiShapeInfo.getFilePath(uri) ?: return null
                    val file = File(path)
                    if (!isInShapeDir(file)) {
                        return null
                    }
                    // Only "r", or "w" that truncates existing content, is accepted; any other
                    // mode string such as "rw" returns null.
                    val accessMode = when (mode) {
                        "r" -> {
                            ParcelFileDescriptor.MODE_READ_ONLY
                        }
                        "w" -> {
                            ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_TRUNCATE
                        }
                        else -> {
                            return null
                        }
                    }
                    ParcelFileDescriptor.open(file, accessMode)
                }
                else -> {
                    throw IllegalArgumentException("Invalid URI: $uri")
                }
            }
        }
    }

    /**
     * Caller check shared by every entry point; false when there is no context or no calling
     * package.
     */
    private val isCallFromYahooApp: Boolean
        get() {
            val context = this.context ?: return false
            val callingPackage = callingPackage ?: return false
            return context.isYahooApp(callingPackage)
        }

    private fun isInShapeDir(file: File): Boolean {
        val parent = context?.cacheDir ?: return false
        val dirPath = File(parent, "sv-poi-shape").canonicalPath
        // Both sides are canonicalised, so ".." and symlinks resolve before comparing; the added
        // separator keeps a sibling like sv-poi-shape2, and the folder itself, from matching.
        return file.canonicalPath.startsWith(dirPath + File.separator)
    }

    // Cache file for one coordinate pair, named by the MD5 of "lat,lng"
    private fun getFile(lat: String, lng: String): File? {
        val parent = context?.cacheDir ?: return null
        // The folder is created on demand so createNewFile in insert has a parent; isInShapeDir
        // checks against the same folder name.
        val dir = File(parent, "sv-poi-shape").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        // For lat 35.6 and lng 139.7 the hashed text is "35.6,139.7" and the name gets a .gz
        // suffix.
        val name = md5(lat + "," + lng) + ".gz"
        return File(dir, name)
    }

    companion object {
        /**
         * Codes that uriMatcher returns; POLYGON covers the bare table path.
         */
        private const val POLYGON = 100
        private const val POLYGON_LAT_LNG = 101
        private const val POLYGON_LAT_LNG_PATH = 102
        private const val POLYGON_LAT_LNG_TIME = 103
        private const val POLYGON_TIME_FILTER = 104
        private const val POLYGON_LENGTH_SUM = 105

        private const val PATH_POLYGON = "poishapeinfo"
        /**
         * The lat/<value>/lng/<value> order is what PoiShapeInfo.getLat and getLng index into.
         */
        private const val PATH_POLYGON_LAT_LNG = "$PATH_POLYGON/lat/*/lng/*"
        private const val PATH_POLYGON_LAT_LNG_PATH = "$PATH_POLYGON_LAT_LNG/path"
        private const val PATH_POLYGON_LAT_LNG_TIME = "$PATH_POLYGON_LAT_LNG/time"
        private const val PATH_POLYGON_TIME_FILTER = "$PATH_POLYGON/updateTime/filter/#"
        private const val PATH_POLYGON_LENGTH_SUM = "$PATH_POLYGON/length/sum"

        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var AUTHORITY: String
        lateinit var CONTENT_URI: Uri

        /**
         * Builds the root for any package name, so clients can address another package's provider
         * without AUTHORITY being set.
         */
        fun baseContentUri(packageName: String): Uri = Uri.parse("content://$packageName.provider.DatabaseProvider")
    }
}

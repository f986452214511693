/*
 * Caches byte data per mesh coordinate through a content provider. Each coordinate has a metadata
 * row holding lat, lng, updateTime, lastModified, length and a file path, and the bytes themselves
 * sit in a file opened through the same resolver. putData inserts the row, reads back its path,
 * writes the file and only then records the real length. getData reads the file and deletes the
 * row when the file is missing or its size disagrees with that length. Provider failures are
 * logged and turned into false, null, 0 or an empty list, and a separate traffic counter in
 * preferences is reset over a rolling window.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.extension.getLong
import jp.co.weltalin.android.haas.core.extension.getString
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isUsingWifi
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfo
import jp.co.weltalin.android.haas.storevisit.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeFileLength
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeTimeInfo

internal class LocalPoiShapeDataSource(
    private val context: Context,
    private val prefs: SdkPreferences
) {
    companion object {
        private const val TAG = "LocalPoiShapeDataSource"
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes.
         */
        const val TRAFFIC_LIMIT = 5 * 1024 * 1024
        /**
         * Length of the window after which the traffic counter starts again from zero: 31 days in
         * milliseconds.
         */
        private val TRAFFIC_EXPIRED_DURATION = TimeUnit.DAYS.toMillis(31)
    }

    fun addTraffic(value: Int) {
        // The sum keeps growing until isExceededTrafficLimit finds the expiry time has passed and
        // resets it.
        prefs.networkTraffic = prefs.networkTraffic + value
    }

    /**
     * ETAGの更新時刻も変更される。
     */
    fun putData(
        packageName: String,
        meshCoord: MeshCoord,
        value: ByteArray,
        lastModified: String
    ): Boolean {
        val contentUri = PoiShapeInfo.contentUri(packageName)
        val getPathUri = PoiShapeInfo.buildGetPathUri(packageName, meshCoord.lat, meshCoord.lng)
        val lengthUri = PoiShapeInfo.buildUri(packageName, meshCoord.lat, meshCoord.lng)

        val info = ContentValues().apply {
            put("lat", meshCoord.lat)
            put("lng", meshCoord.lng)
            put("updateTime", System.currentTimeMillis())
            put("lastModified", lastModified)
            // Length starts at 0 and is set to the real size only after the write, so a file left
            // partly written does not match the recorded length and is discarded by getData.
            put("length", 0)
        }

        return runCatching {
            context.contentResolver.insert(contentUri, info)
            // The file path is not built here; it is read back from the provider's row for these
            // coordinates after the insert.
            context.contentResolver.query(getPathUri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use false

                val path = cursor.getString("path")

                val uri = PoiShapeInfo.buildFileUri(packageName, path)
                context.contentResolver.openOutputStream(uri)?.use {
                    it.write(value)
                }

                val length = ContentValues().apply {
                    put("length", value.size)
                }
                // Recording the length last makes it the mark of a finished write.
                context.contentResolver.update(lengthUri, length, null, null)
                true
            } ?: false
        }.onFailure {
            SdkLog.debug(TAG, "error in putData()", it)
        }.getOrDefault(false)
    }

    /**
     * Only refreshes updateTime on a row that already exists; when the query finds no row it
     * returns false and creates nothing.
     */
    fun updateTime(packageName: String, meshCoord: MeshCoord): Boolean {
        val uri = PoiShapeInfo.buildUri(packageName, meshCoord.lat, meshCoord.lng)
        val info = ContentValues().apply {
            put("updateTime", System.currentTimeMillis())
        }
        return runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use {
                if (!it.moveToFirst()) return@use false
                context.contentResolver.update(uri, info, null, null)
                true
            } ?: false
        }.onFailure {
            SdkLog.debug(TAG, "error in updateTime()", it)
        }.getOrDefault(false)
    }

    /**
     * Returns the bytes only when their count equals the stored length. For example, a row still
     * holding length 0 whose file has 1200 bytes is deleted and null is returned, so the next
     * lookup sees no entry.
     */
    fun getData(packageName: String, meshCoord: MeshCoord): ByteArray? {
        val uri = PoiShapeInfo.buildGetPathUri(packageName, meshCoord.lat, meshCoord.lng)

        return runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val path = cursor.getString("path")
                val length = cursor.getLong("length")

                val fileUri = PoiShapeInfo.buildFileUri(packageName, path)
                try {
                    // A null descriptor returns null without deleting the row.
                    val fd = context.contentResolver.openFileDescriptor(fileUri, "r")
                        ?: return@use null
                    ParcelFileDescriptor.AutoCloseInputStream(fd).use { input ->
                        input.readBytes()
                    }.takeIf { it.size.toLong() == length }
                        ?: deleteData(packageName, meshCoord).let { null }
                } catch (e: FileNotFoundException) {
                    // A missing file also removes its row, so the stale entry does not linger.
                    deleteData(packageName, meshCoord).let { null }
                }
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in getData()", it)
        }.getOrNull()
    }

    /**
     * Returns the provider's count of deleted rows, or 0 when the call throws.
     */
    fun deleteData(packageName: String, meshCoord: MeshCoord): Int {
        val uri = PoiShapeInfo.buildUri(packageName, meshCoord.lat, meshCoord.lng)
        return runCatching {
            context.contentResolver.delete(uri, null, null)
        }.onFailure {
            SdkLog.debug(TAG, "error in deleteData()", it)
        }.getOrDefault(0)
    }

    fun getFileLengthInfo(packageName: String, before: Long): List<PoiShapeFileLength> {
        val result = ArrayList<PoiShapeFileLength>()
        val uri = PoiShapeInfo.buildUri(packageName, before)
        // Rows added before an exception stay in the result, so a failure part way returns a
        // partial list rather than an empty one.
        runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use
                do {
                    result.add(GetLengthQuery.getData(cursor))
                } while (cursor.moveToNext())
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in getFileLengthInfo()", it)
        }
        return result
    }

    /**
     * Null means either no row for these coordinates or a failed query.
     */
    fun getTimeInfo(packageName: String, meshCoord: MeshCoord): PoiShapeTimeInfo? {
        val uri = PoiShapeInfo.buildGetTimeUri(packageName, meshCoord.lat, meshCoord.lng)

        return runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                GetTimeInfoQuery.getData(cursor)
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in getTimeInfo()", it)
        }.getOrNull()
    }

    /**
     * When the stored expiry is in the past, the counter is reset to 0 and a new expiry is set 31
     * days ahead. The limit only applies off Wi-Fi: with 6,000,000 bytes counted this returns true
     * on mobile data and false on Wi-Fi, and with 4,000,000 bytes it returns false either way.
     */
    fun isExceededTrafficLimit(): Boolean {
        if (prefs.networkTrafficExpiredTime < System.currentTimeMillis()) {
            prefs.networkTraffic = 0
            prefs.networkTrafficExpiredTime =
                System.currentTimeMillis() + TRAFFIC_EXPIRED_DURATION
        }
        if (prefs.networkTraffic < TRAFFIC_LIMIT) {
            return false
        }
        return !context.isUsingWifi()
    }

    /**
     * Reads the first column of the first row as the total. An empty result, a null cursor or an
     * exception all give 0, and unlike the other methods nothing is logged.
     */
    fun getTotalSize(packageName: String): Long {
        val uri = PoiShapeInfo.buildLengthSumUri(packageName)
        return runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                cursor.getLong(0)
            }
        }.getOrNull() ?: 0L
    }

    object GetTimeInfoQuery {
        /**
         * Reads by column name, so the cursor must include updateTime and lastModified.
         */
        fun getData(cursor: Cursor): PoiShapeTimeInfo {
            return PoiShapeTimeInfo(
                cursor.getLong("updateTime"),
                cursor.getString("lastModified")
            )
        }
    }

    object GetLengthQuery {
        fun getData(cursor: Cursor): PoiShapeFileLength {
            // lat and lng are read as strings and passed to MeshCoord unchanged.
            val lat: String = cursor.getString("lat")
            val lng: String = cursor.getString("lng")
            val length = cursor.getLong("length")
            val time = cursor.getLong("updateTime")
            return PoiShapeFileLength(
                MeshCoord(lat, lng),
                length,
                time
            )
        }
    }
}

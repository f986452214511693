/*
 * Provides the gzipped POI shape JSON for each mesh. It caches the JSON in storage spread across
 * the packages listed in installedYahooApps. getData returns a cached copy if it is younger than
 * MAX_TTL. Otherwise, if the traffic limit is not exceeded, it fetches with If-Modified-Since,
 * records the bytes received, then decodes and caches the result. Before each write, the cache is
 * trimmed to MAX_CACHE_SIZE by deleting the oldest meshes first.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.content.Context

import com.squareup.moshi.Types

import java.nio.charset.Charset
import java.util.zip.GZIPInputStream

import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.getInstalledYahooApps
import jp.co.weltalin.android.haas.storevisit.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeFileLength
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeResponse

internal class PoiShapeRepository(private val context: Context) {

    private val localDataSource = LocalPoiShapeDataSource(context, SdkPreferences(context))
    private val networkDataSource = NetworkPoiShapeDataSource()
    /**
     * Computed once per repository. Reads, time updates and the last-modified lookup try the
     * packages in this order.
     */
    private val installedYahooApps: List<String> by lazy {
        context.getInstalledYahooApps()
    }

    private suspend fun fetchFromNetwork(coord: MeshCoord): PoiShapeResponse? {
        // last-modified of the last app that has time info for this mesh
        val last = installedYahooApps.mapNotNull {
            localDataSource.getTimeInfo(it, coord)
        }.lastOrNull()?.lastModified
        // last is null when no package has time info for the mesh. The traffic counter grows only
        // when a response comes back.
        val result = networkDataSource.getData(coord, last)
        result?.let {
            localDataSource.addTraffic(it.bytes.size)
        }
        return result
    }

    private fun decodeAndCache(coord: MeshCoord, response: PoiShapeResponse): List<PoiShapeData>? {
        val (code, lastModified, bytes) = response

        // Decoding comes first, whatever the status code. If the body cannot be decoded,
        // EMPTY_POI_SHAPE_RESPONSE is cached with the response's lastModified and an empty list is
        // returned.
        return when (val decode = toData(bytes)) {
            null -> {
                putDataLinking(coord, NetworkPoiShapeDataSource.EMPTY_POI_SHAPE_RESPONSE, lastModified)
                emptyList()
            }

            else -> {
                // On 304 the stored copy's time is refreshed and that copy is decoded. The result
                // is null if no copy is found within the TTL.
                if (code == 304) {
                    updateTimeLinking(coord)
                    getDataLinking(coord)?.let {
                        toData(it)
                    }
                } else {
                    putDataLinking(coord, bytes, lastModified)
                    decode
                }
            }
        }
    }

    /**
     * The mesh is removed from every package and the counts are summed, so a result above zero
     * means something was deleted somewhere.
     */
    private fun deleteData(meshCoord: MeshCoord) =
        installedYahooApps.map { appPkg ->
            localDataSource.deleteData(appPkg, meshCoord)
        }.sum()

    private fun getTotalSize() = installedYahooApps.map {
        localDataSource.getTotalSize(it)
    }.sum()

    /**
     * Old copies of the mesh are removed, then the cache is trimmed, then packages are tried in
     * random order until one putData succeeds. If none succeeds, nothing is stored.
     */
    private fun putDataLinking(coord: MeshCoord, bytes: ByteArray, lastModified: String) {
        deleteData(coord)
        deleteDataUntilSizeLimit()
        for (pkg in installedYahooApps.shuffled()) {
            if (localDataSource.putData(pkg, coord, bytes, lastModified)) {
                break
            }
        }
    }

    /**
     * Sorted by oldest updateTime first, so eviction removes the least recently updated meshes
     * first.
     */
    private fun getFileLengthInfo(): List<PoiShapeFileLength> = installedYahooApps.map {
        localDataSource.getFileLengthInfo(it, Long.MAX_VALUE)
    }.flatten().sortedBy {
        it.updateTime
    }

    /**
     * Example: a 6 MiB total gives needDeleteSize of 1 MiB. Entries are deleted oldest first, and
     * their lengths are subtracted until the value reaches zero or below. A delete that removes
     * nothing is not subtracted.
     */
    private fun deleteDataUntilSizeLimit() {
        var needDeleteSize = getTotalSize() - MAX_CACHE_SIZE
        if (needDeleteSize > 0) {
            for (info in getFileLengthInfo()) {
                if (deleteData(info.meshCoord) > 0) {
                    needDeleteSize -= info.length
                    if (needDeleteSize <= 0) {
                        break
                    }
                }
            }
        }
    }

    private fun updateTimeLinking(coord: MeshCoord) {
        for (pkg in installedYahooApps) {
            if (localDataSource.updateTime(pkg, coord)) {
                break
            }
        }
    }

    /**
     * Only the first package that has time info counts. If its entry is older than MAX_TTL, the
     * result is null and later packages are not checked.
     */
    private fun getDataLinking(coord: MeshCoord): ByteArray? {
        for (pkg in installedYahooApps) {
            val timeInfo = localDataSource.getTimeInfo(pkg, coord) ?: continue
            return if (System.currentTimeMillis() < timeInfo.updateTime + MAX_TTL) {
                localDataSource.getData(pkg, coord)
            } else {
                null
            }
        }
        return null
    }

    /**
     * Any gunzip or JSON failure becomes null. The text is read using the platform's default
     * charset.
     */
    private fun toData(bytes: ByteArray): List<PoiShapeData>? = runCatching {
        GZIPInputStream(bytes.inputStream()).use {
            POI_SHAPE_ADAPTER.fromJson(it.readBytes().toString(Charset.defaultCharset()))
        }
    }.getOrNull()

    /**
     * A cached copy within the TTL is returned decoded, even when decoding yields null. A null
     * result here means no data was available.
     */
    suspend fun getData(meshCoord: MeshCoord): List<PoiShapeData>? {
        getDataLinking(meshCoord)?.let {
            return toData(it)
        }
        return when {
            localDataSource.isExceededTrafficLimit() -> {
                SdkLog.debug(TAG, "traffic has exceeded.")
                null
            }
            else -> fetchFromNetwork(meshCoord)?.let {
                decodeAndCache(meshCoord, it)
            }
        }
    }

    companion object {
        private const val TAG = "PoiShapeRepository"

        /**
         * 5 MiB in total, summed across all packages.
         */
        private const val MAX_CACHE_SIZE = 5 * 1024 * 1024L
        private const val MAX_TTL = 86400L * 1000L  // 24 hours

        private val POI_SHAPE_ADAPTER by lazy {
            OBJECT_MAPPER.adapter<List<PoiShapeData>>(
                Types.newParameterizedType(
                    List::class.java,
                    PoiShapeData::class.java
                )
            )
        }
    }
}

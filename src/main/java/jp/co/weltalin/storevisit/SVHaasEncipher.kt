/*
 * Turns a TrackingDataEntity into a list of strings and back: encipher validates the entity,
 * serializes it to JSON with the given Moshi adapter or the default one, passes the JSON through
 * gzipBase64 and cuts the result into 300-character pieces. decrypt joins the pieces with concat,
 * passes them through ungzipBase64, parses and validates. Any failure in either direction is
 * rethrown as SVEncipherError.
 */
package jp.co.weltalin.storevisit

import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.storevisit.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.entity.TrackingDataJsonAdapter
import jp.co.weltalin.storevisit.entity.Validator
import jp.co.weltalin.storevisit.extention.concat
import jp.co.weltalin.storevisit.extention.concat
import jp.co.weltalin.storevisit.extention.gzipBase64
import jp.co.weltalin.storevisit.extention.ungzipBase64

/**
 * SVタグの暗号化処理
 */
object SVHaasEncipher {

    /**
     * 暗号化
     *
     * @param input 暗号化するデータ
     * @param trackingDataAdapter 暗号化に使用するAdapter
     * @return 暗号化後の文字列
     */
    fun encipher(
        input: TrackingDataEntity,
        trackingDataAdapter: JsonAdapter<TrackingDataEntity>? = null
    ): List<String> = runCatching {
        Validator.validate(input)
        val json = (trackingDataAdapter ?: TrackingDataJsonAdapter.trackingDataAdapter)
            .toJson(input)
        val encodingString = gzipBase64(json)
        // エンコード後の文字列を300文字ごとに分割する
        mutableListOf<String>().apply {
            // Integer division gives the last piece index, so a 650-character string yields pieces
            // 0–300, 300–600 and 600–650.
            for (index in 0..(encodingString.count() / 300)) {
                var limit = (index + 1)
                // The last piece is clipped to the string length so substring stays in range.
                val toIndex = if (limit * 300 >= encodingString.count()) {
                    encodingString.count()
                } else {
                    limit * 300
                }
                val start = index * 300
                val substring = encodingString
                    .substring(start, toIndex)
                add(substring)
            }
        }
    }.getOrElse {
        throw SVEncipherError(it)
    }

    /**
     * 復号化
     *
     * @param input 復号化するデータ
     * @param trackingDataAdapter 復号化に使用するAdapter
     * @return 復号化後のTrackingDataEntity
     */
    fun decrypt(
        input: List<String>,
        trackingDataAdapter: JsonAdapter<TrackingDataEntity>? = null
    ): TrackingDataEntity = runCatching {
        // Pieces are joined in list order, so the caller must keep encipher's order.
        val encodingString = concat(input)
        (trackingDataAdapter ?: TrackingDataJsonAdapter.trackingDataAdapter)
            .fromJson(
                ungzipBase64(encodingString)
            )?.also {
                Validator.validate(it)
            } ?: throw SVEncipherError()
    }.getOrElse {
        // A null parse result throws SVEncipherError inside runCatching, so it reaches the caller
        // wrapped in another SVEncipherError.
        throw SVEncipherError(it)
    }
}

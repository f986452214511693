package jp.co.weltalin.android.haas.storevisit.checkin.data.repository

import android.content.Context
import java.util.UUID
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState

/**
 * 店舗IDとチェックイン地点データを受け取り Haas へ保存する責任を持つ。
 *
 *
 * @param context Context
 * @param state ライブラリの状態
 */
class CheckInRepository(context: Context, val state: HaasSdkSvState) {

    /**
     * Point data comes from the device's surroundings, and getData reads it from this source.
     */
    private val surroundingDataSource = SurroundingPointDataSource(context, state)
    /**
     * Check-ins are posted through this source. addData returns the new point ID, or null when
     * there is no GPS fix or the post fails.
     */
    private val remoteDataSource = NetworkPointDataSource()

    /**
     * 地点データを取得します。
     *
     * @return 地点データ
     */
    suspend fun getData() = surroundingDataSource.getData()

    /**
     * ポイントデータを追加します。
     *
     * @param gid 店舗ID
     * @param accessToken アクセストークン
     * @param floor 階数
     * @param position 位置
     * @param data ポイントデータ
     * @param cassette カセット
     * @return 地点IDを返します。
     */
    suspend fun addData(
        gid: String,
        accessToken: String,
        floor: Int,
        position: Int,
        data: PointData,
        cassette: CassetteType
    ) = remoteDataSource.addData(gid, floor, position, data, cassette)
}

package jp.co.weltalin.android.apps.navi.model;

import java.util.Date;

import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;

/**
 * 履歴から生成するLocationModelのサブクラス
 */
public class HistoryLocation extends LocationModel {

    /** 履歴データの更新日時 */
    private long timestamp = 0;

    /**
     * コンストラクタ
     * @param latlng 緯度経度
     * @param name 名称
     * @param gid 地点ID
     * @param roadType type
     * @param updDateTime 更新日時
     * @param prefCode 都道府県コード
     */
    public HistoryLocation(LatLng latlng, String name, String gid, int roadType, long updDateTime,
            String prefCode) {
        // uid and brand code are null and so stay empty. The name is used as the address as well.
        super(new GuidePoint(latlng, roadType), name, gid, null, null, LocationType.HISTORY
                , prefCode);
        this.timestamp = updDateTime;
    }


    /**
     * コンストラクタ
     * @param longitude 経度
     * @param latitude 緯度
     * @param name 名称
     * @param gid 地点ID
     * @param roadType type
     * @param updDateTime 更新日時
     * @param prefCode 都道府県コード
     */
    public HistoryLocation(double longitude, double latitude, String name, String gid,
            int roadType, long updDateTime, String prefCode) {
        this(new LatLng(longitude, latitude), name, gid, roadType, updDateTime, prefCode);
    }


    /**
     * コンストラクタ
     * @param loc LocationModel
     * @param updDateTime 更新日時
     */
    public HistoryLocation(LocationModel loc, long updDateTime) {
        // Copies the fields of loc, including its location type, so the result is not marked
        // HISTORY unless loc was.
        super(loc);
        this.timestamp = updDateTime;
    }


    /**
     * Dateクラスを返す
     * @return Date
     */
    public Date getDate() {
        // timestamp is taken as milliseconds since the epoch, so 0 gives the epoch itself.
        return new Date(this.timestamp);
    }

}

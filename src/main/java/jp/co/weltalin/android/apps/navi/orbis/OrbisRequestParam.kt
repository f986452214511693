/*
 * Builds an encoded search query string from a set of optional filter fields, with URL-encoded
 * colons (%3A) and plus signs for spaces. Callers set values through the setters, fill the list
 * returned by getGeoHashes in place, and then call toQueryString. buildFilterQuery produces the
 * mandatory q= expression: validity AND any one of the geohashes, followed by optional AND
 * filters. toQueryString appends the paging and format options after it. Unset values are held as
 * empty strings, -1 or INVALID entries, and are left out of the output.
 */
package jp.co.weltalin.android.apps.navi.orbis

import java.util.ArrayList

class OrbisRequestParam {

    private var writerType: String = ""

    /**
     * buildに使う他のパラメータ
     */
    private var indent: String = ""

    private var start: Int = -1

    private var rows: Int = -1

    /**
     * 登録日時の検索条件
     */
    private var insertDate: String = ""

    /**
     * 検索範囲のジオハッシュ値のリスト
     */
    private var geoHashes: ArrayList<String> = ArrayList()

    /**
     * 有効・無効情報
     */
    private var validity: IsValid = IsValid.INVALID

    /**
     * POI種別情報
     */
    private var poiType: PoiType = PoiType.INVALID

    /**
     * 設置地点種別情報
     */
    private var pointType: PointType = PointType.INVALID

    /**
     * 紐付くシステム種別
     */
    private var systemType: SystemType = SystemType.INVALID

    /**
     * 必要なパラメータを設定後に呼び出してqueryStringを構築する
     * @return 構築したクエリ文字列されたもの<br>
     * 必須パラメータが設定されていないとnullが返る
     */
    fun toQueryString(): String? {
        // Returns null whenever buildFilterQuery does. For example, ENABLE with geohashes ["abc",
        // "abd"] gives "q=isValid%3A1+AND+(strGeoHash%3Aabc+OR+strGeoHash%3Aabd)", and each option
        // that is not at its sentinel adds an &key=value pair after it.
        val sb = StringBuilder()

        val filterQuery = buildFilterQuery() ?: return null

        sb.append("q=$filterQuery")

        if (writerType != "") {
            sb.append("&wt=$writerType")
        }
        if (indent != "") {
            sb.append("&indent=$indent")
        }
        if (start != -1) {
            sb.append("&start=$start")
        }
        if (rows != -1) {
            sb.append("&rows=$rows")
        }
        return sb.toString()
    }

    /**
     * クエリのfilterQueryを構築する
     * validity.valueが設定されていないか、geoHashesが空の場合はnullが返る
     * @return 構築したクエリ
     */
    fun buildFilterQuery(): String? {
        val sb = StringBuilder()
        // INVALID validity carries -1. An empty list would otherwise produce an empty "()" group.
        if (validity.value == -1 || geoHashes.isEmpty()) return null // 必須パラメータが設定されていない場合

        sb.append("isValid%3A${validity.value}")
        sb.append("+AND+(")
        // The separator is written only between entries, so a single geohash yields
        // "(strGeoHash%3Aabc)" with no trailing OR.
        for (i in geoHashes.indices) {
            sb.append("strGeoHash%3A${geoHashes[i]}")
            if (i < geoHashes.size - 1) sb.append("+OR+")
        }
        sb.append(")")

        // Each optional filter is appended only when it differs from its unset sentinel. For
        // enums, the numeric value is written rather than the enum name.
        if (insertDate != "") {
            sb.append("+AND+datInsert%3A$insertDate")
        }
        if (poiType != PoiType.INVALID) {
            sb.append("+AND+poiType%3A${poiType.value}")
        }
        if (pointType != PointType.INVALID) {
            sb.append("+AND+intPointType%3A${pointType.value}")
        }
        if (systemType != SystemType.INVALID) {
            sb.append("+AND+intSystemType%3A${systemType.value}")
        }
        return sb.toString()
    }

    /**
     * Returns the field itself rather than a copy. Adding to the returned list is how geohashes
     * get into the next build.
     */
    fun getGeoHashes(): ArrayList<String> {
        return geoHashes
    }

    fun setValidity(value: IsValid) {
        validity = value
    }

    fun setPoiType(poiType: PoiType) {
        this.poiType = poiType
    }

    /**
     * The -1 of INVALID is the value buildFilterQuery tests to decide that validity is missing.
     */
    enum class IsValid(val value: Int) {
        INVALID(-1), // 未設定
        ENABLE(1), // 有効
        DISABLE(2)// 無効
    }

    enum class PoiType(val value: Int) {
        INVALID(-1), // 未設定
        FIXED_ORBIS(101), // 固定式オービス
        MOBILE_ORBIS(102), // 可搬可動式オービス
        MOUSETRAP(201), // ネズミ捕り
        INSPECTION(202), // 交通指導取締り
        MOBILE_ORBIS_USER(203) // 可搬可動式オービス幹線道路以外に設置
    }

    enum class PointType(val value: Int) {
        INVALID(-1), // 未設定
        MOUSETRAP(4), // ネズミ捕りに対して
        INSPECTION(5), // 交通指導取締りに対して
        MOBILE_ORBIS(6) // 可搬可動式オービスに対して
    }

    enum class SystemType(val value: Int) {
        INVALID(-1), // 未設定
        RADAR_TYPE(1), // レーダー方式
        H_SYSTEM(2), // Hシステム
        LOOP_COIL_TYPE(3), // ループコイル式
        LOOP_COIL_TYPE_H(4), // ループコイルHシステム
        MOBILE_VEHICLE(5), // 可搬式(車用)
        MOBILE_SMALL_SIZE(6), // 可搬式(小)
        MOBILE_MEDIUM_SIZE(7), // 可搬式(中)
        LASER_SELF_SUPPORTING_TYPE(8), // レーザー方式自立型
        LASER_PROP_TYPE(9) // レーザー方式立て棒型
    }
}

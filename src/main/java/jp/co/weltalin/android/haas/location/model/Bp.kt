package jp.co.weltalin.android.haas.location.model

/**
 * Permission and enable states are stored as Int flags, not Boolean, alongside the version
 * strings.
 */
data class Bp(
    val __lkeyv: Int, // キーバージョン
    val __lsdkv: String, // SDKバージョン
    val aid: String, // 端末ID
    val app_v: String, // アプリバージョン
    val bkg_loc: Int, // バックグランドの位置情報許可状態を示すフラグ
    val cors_loc: Int, // 大まかな位置情報許可状態を示すフラグ
    val device: String,
    val fine_loc: Int, // 正確な位置情報許可状態を示すフラグ
    val gps_enb: Int, //  GPSのオンオフ状態を示すフラグ
    val net_enb: Int, // ネットワーク状態を示すフラグ
    val os: String,
    val service: String
)

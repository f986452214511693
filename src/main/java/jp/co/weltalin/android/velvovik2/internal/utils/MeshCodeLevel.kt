/*
 * Six mesh levels, each with its cell size in degrees along latitude and longitude and a rule that
 * joins the two axis codes into one mesh code.
 */
package jp.co.weltalin.android.velvovik2.internal.utils

/**
 * メッシュコードレベルを表します.
 */
enum class MeshCodeLevel {
    /* 1次メッシュ */
    First,

    /* 2次メッシュ */
    Second,

    /* 3次メッシュ */
    Third,

    /* 1/2細分 */
    Half,

    /* 1/4細分 */
    Quarter,

    /* 1/8細分 */
    OneEighth;

    /* 当該レベルの緯度軸の長さ */
    val degreeLatitude: Double by lazy {
        // Each level divides the one above it: Second splits First 8 ways per axis, Third splits
        // Second 10 ways, and each finer level halves both axes. Each value is computed once per
        // constant.
        when (this) {
            First -> 40.0 / 60.0
            Second -> 5.0 / 60.0
            Third -> 30.0 / 3600.0
            Half -> 15.0 / 3600.0
            Quarter -> 7.5 / 3600.0
            OneEighth -> 3.75 / 3600.0
        }
    }

    /* 当該レベルの経度軸の長さ */
    val degreeLongitude: Double by lazy {
        when (this) {
            First -> 60.0 / 60.0
            Second -> 7.5 / 60.0
            Third -> 45.0 / 3600.0
            Half -> 22.5 / 3600.0
            Quarter -> 11.25 / 3600.0
            OneEighth -> 5.625 / 3600.0
        }
    }

    /**
     * 当該レベルのメッシュコードを計算します.
     * 3次メッシュより下位の場合は, 緯度/経度ともに2分割した計4区画の番号(1〜4)となります.
     * @param codeLatitude 緯度軸のコード
     * @param codeLongitude 経度軸のコード
     * @return メッシュコード
     */
    fun calcMeshCode(codeLatitude: Int, codeLongitude: Int): Int =
        when (this) {
            // For example, axis codes 53 and 39 give 5339.
            MeshCodeLevel.First -> codeLatitude * 100 + codeLongitude
            // Axis codes 3 and 4 give 34. Finer levels turn 0 or 1 per axis into a code from 1 to
            // 4; for example, 1 and 0 give 1*2+0+1 = 3.
            MeshCodeLevel.Second, MeshCodeLevel.Third -> codeLatitude * 10 + codeLongitude
            else -> codeLatitude * 2 + codeLongitude + 1
        }
}

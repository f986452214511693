/*
 * Singleton holder for where a navigation start came from: setCurrentFrom records an enum entry
 * and getCurrentValue returns its numeric string code, which is "0" until something is set.
 */
package jp.co.weltalin.android.apps.navi.ad

/**
 * ナビスタート用Fromパラメータのマネージャ
 */
object NaviStartFromParamManager {

    private var currentFrom : NaviStartFromParam = NaviStartFromParam.DEFAULT

    enum class NaviStartFromParam(val value: String) {
        DEFAULT("0"),
        SEARCH_BOX("1"),
        SUGGEST("2"),
        HOME("3"),
        WORKPLACE("4"),
        FAVORITE("5"),
        ADDRESS("6"),
        LONG_TAP("7"),
        NOTATION("8"),
        SEARCH_HISTORY("9"),
        DEST_HISTORY("10"),
    }

    @JvmStatic
    fun getCurrentValue() : String = this.currentFrom.value

    @JvmStatic
    fun setCurrentFrom(from: NaviStartFromParam) {
        currentFrom = from;
    }

}

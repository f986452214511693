/*
 * Decides whether a route passes an ETC-only gate by checking each point's from-name against a
 * name list and its to-name against a kana suffix.
 */
package route.etcgate

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper

class EtcOnlyGate(private val etcOnlyGateKana: String, private val etcOnlyGateNameList: List<String>) {

    fun containsName(crossName: String): Boolean {
        return etcOnlyGateNameList.contains(crossName)
    }

    fun isEtcOnlyRoute(routeInfo: YNNaviWrapper.RouteData): Boolean {
        if (routeInfo.points.isEmpty()) {
            return false
        }

        // A point matches only when its to-name ends with etcOnlyGateKana and its from-name, with
        // the fixed marker text removed, is exactly in the list; null names never match.
        for (routePoint in routeInfo.points) {
            val crossName = routePoint.from?.replace("料金所", "", false)

            val crossNameKana = routePoint.to
            if (crossNameKana?.endsWith(etcOnlyGateKana) == true && crossName != null) {
                if (etcOnlyGateNameList.contains(crossName)) {
                    return true
                }
            }
        }
        return false
    }
}

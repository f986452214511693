/*
 * Serializable holder for an optional module map, null by default.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail.jamInfo

import java.io.Serializable

data class CongestionNativeInterfaceEntity(
    val module: Map<String, Any>? = null
) : Serializable

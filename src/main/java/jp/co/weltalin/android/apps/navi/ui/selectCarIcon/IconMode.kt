package jp.co.weltalin.android.apps.navi.ui.selectCarIcon

import jp.co.weltalin.android.apps.navi.domain.model.IconType

/**
 * An icon that the map can show for the car: its type (MapFacade takes CAR_ICON ones as
 * CarIconMode) and the name of its image (LocationPuckManager picks the puck drawables by it).
 * Written from those callers (their imports name it `icon.IconMode` / `caricon.IconMode`);
 * CarIconMode is the icon that implements it.
 */
interface IconMode {
    val iconType: IconType

    fun iconName(): String
}

package jp.co.weltalin.android.apps.navi.model

import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.map.figures.SelectedRegisterLocationFigures

/** A registered location (home, work, favorite) selected on the map, with the marker it shows. */
class SelectedRegisterLocationModel(
    val latLng: LatLng,
    val markerType: SelectedRegisterLocationFigures.SelectedPersonalLocationMarkerType
)

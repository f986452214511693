/*
 * Flattens a route model into a Gson-serializable record and rebuilds the model from that record.
 * The record has fixed slots for a departure, up to three waypoints and a goal. The init block
 * reads the departure and the destination list, where the last destination always becomes the goal
 * and earlier ones fill waypoint slots 1 to 3 in order. Booleans are stored as 1 or 0, and the
 * start time is kept only as hour and minute. convertToMyRouteDataModel reverses the mapping,
 * using pointCount to decide how many waypoint slots to read. Equality and hashing use only
 * createTime, so two records with the same route id are equal even if every other field differs.
 */
package jp.co.weltalin.android.apps.navi.preference

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Calendar

import jp.co.weltalin.android.apps.navi.map.GuidePoint
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.model.LocationModel
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel

data class MyRouteGson(var myRouteDataModel: MyRouteDataModel) {

    companion object {
        private val PREFERENCE_NAME = "secured_my_route"

        fun getPreferenceName(): String {
            return PREFERENCE_NAME
        }
    }

    @SerializedName("title")
    val title: String// ルート名

    @SerializedName("pointCount")
    val pointCount: Int// 拠点カウント 最小が2（出発地＋１）

    @SerializedName("titleStart")
    val titleStart: String// 出発地名

    @SerializedName("latStart")
    val latStart: String// 出発地緯度

    @SerializedName("lngStart")
    val lngStart: String// 出発地経度

    @SerializedName("roadTypeStart")
    val roadTypeStart: Int // 出発地道路種別

    /**
     * Waypoint slot k is filled only when the destination list has at least k+1 entries, so the
     * final entry is reserved for the goal slot. Unfilled slots hold null strings and a road type
     * of 0.
     */
    @SerializedName("title1")
    val title1: String?// 拠点１名

    @SerializedName("lat1")
    val lat1: String?// 拠点１緯度

    @SerializedName("lng1")
    val lng1: String?// 拠点１経度

    @SerializedName("roadType1")
    val roadType1: Int // 拠点１道路種別

    @SerializedName("title2")
    val title2: String?// 拠点２名

    @SerializedName("lat2")
    val lat2: String?// 拠点２緯度

    @SerializedName("lng2")
    val lng2: String?// 拠点２経度

    @SerializedName("roadType2")
    val roadType2: Int // 拠点２道路種別

    @SerializedName("title3")
    val title3: String?// 拠点３名

    @SerializedName("lat3")
    val lat3: String?// 拠点３緯度

    @SerializedName("lng3")
    val lng3: String?// 拠点３経度

    @SerializedName("roadType3")
    val roadType3: Int // 拠点３道路種別

    @SerializedName("titleGoal")
    val titleGoal: String// 目的地名

    @SerializedName("latGoal")
    val latGoal: String// 目的地緯度

    @SerializedName("lngGoal")
    val lngGoal: String// 目的地経度

    @SerializedName("roadTypeGoal")
    val roadTypeGoal: Int // 目的地道路種別

    /**
     * Holds the route id as text. This is the only field equals and hashCode compare.
     */
    @SerializedName("createTime")
    val createTime: String// ルートID

    @SerializedName("condition")
    val condition: String//ルート計算オプション

    @SerializedName("autoDisplay")
    val autoDisplay: Int

    @SerializedName("startHour")
    val startHour: Int

    @SerializedName("startMin")
    val startMin: Int

    @SerializedName("repeat")
    val repeat: Int

    @SerializedName("alarm")
    val alarm: Int

    @SerializedName("alarmTime")
    val alarmTime: Int

    @SerializedName("alarmType")
    val alarmType: String

    @SerializedName("long_route")
    val isLongRoute: Int

    @SerializedName("prefCode1")
    val prefCode1: String?

    @SerializedName("prefCode2")
    val prefCode2: String?

    @SerializedName("prefCode3")
    val prefCode3: String?

    @SerializedName("prefCode")
    val prefCode: String

    init {
        this.title = myRouteDataModel.routeTitle.toString()

        pointCount = myRouteDataModel.getDestinations().size + 1

        titleStart = myRouteDataModel.getDeparture().getName()
        latStart = myRouteDataModel.getDeparture().getGuidePoint().location?.latitude.toString()
        lngStart = myRouteDataModel.getDeparture().getGuidePoint().location?.longitude.toString()
        roadTypeStart = myRouteDataModel.getDeparture().getGuidePoint().roadType

        // Example: destinations [A, B, G] fill slot 1 with A and slot 2 with B, leave slot 3 null,
        // put G in the goal slot, and set pointCount to 4.
        title1 = if (myRouteDataModel.getDestinations().size >= 2) myRouteDataModel.getDestinations().get(0).getName() else null
        lat1 = if (myRouteDataModel.getDestinations().size >= 2) myRouteDataModel.getDestinations().get(0).getGuidePoint().location?.latitude.toString() else null
        lng1 = if (myRouteDataModel.getDestinations().size >= 2) myRouteDataModel.getDestinations().get(0).getGuidePoint().location?.longitude.toString() else null
        roadType1 = if (myRouteDataModel.getDestinations().size >= 2) myRouteDataModel.getDestinations().get(0).getGuidePoint().roadType else 0

        title2 = if (myRouteDataModel.getDestinations().size >= 3) myRouteDataModel.getDestinations().get(1).getName() else null
        lat2 = if (myRouteDataModel.getDestinations().size >= 3) myRouteDataModel.getDestinations().get(1).getGuidePoint().location?.latitude.toString() else null
        lng2 = if (myRouteDataModel.getDestinations().size >= 3) myRouteDataModel.getDestinations().get(1).getGuidePoint().location?.longitude.toString() else null
        roadType2 = if (myRouteDataModel.getDestinations().size >= 3) myRouteDataModel.getDestinations().get(1).getGuidePoint().roadType else 0

        title3 = if (myRouteDataModel.getDestinations().size >= 4) myRouteDataModel.getDestinations().get(2).getName() else null
        lat3 = if (myRouteDataModel.getDestinations().size >= 4) myRouteDataModel.getDestinations().get(2).getGuidePoint().location?.latitude.toString() else null
        lng3 = if (myRouteDataModel.getDestinations().size >= 4) myRouteDataModel.getDestinations().get(2).getGuidePoint().location?.longitude.toString() else null
        roadType3 = if (myRouteDataModel.getDestinations().size >= 4) myRouteDataModel.getDestinations().get(2).getGuidePoint().roadType else 0

        // The goal is always the last destination. An empty destination list makes get(-1) throw,
        // so at least one destination is required.
        titleGoal = myRouteDataModel.getDestinations().get(myRouteDataModel.getDestinations().size - 1).getName()
        latGoal = myRouteDataModel.getDestinations().get(myRouteDataModel.getDestinations().size - 1).getGuidePoint().location?.latitude.toString()
        lngGoal = myRouteDataModel.getDestinations().get(myRouteDataModel.getDestinations().size - 1).getGuidePoint().location?.longitude.toString()
        roadTypeGoal = myRouteDataModel.getDestinations().get(myRouteDataModel.getDestinations().size - 1).getGuidePoint().roadType

        createTime = myRouteDataModel.routeId.toString()
        condition = myRouteDataModel.routeCondition
        autoDisplay = if (myRouteDataModel.isAutoDisplay) 1 else 0
        // Only hour of day and minute are kept. The date, seconds and milliseconds of startTime
        // are dropped.
        startHour = myRouteDataModel.startTime.get(Calendar.HOUR_OF_DAY)
        startMin = myRouteDataModel.startTime.get(Calendar.MINUTE)
        repeat = myRouteDataModel.repeat
        alarm = if (myRouteDataModel.isAlarm) 1 else 0
        alarmTime = myRouteDataModel.alarmTime
        alarmType = myRouteDataModel.alermType
        isLongRoute = if (myRouteDataModel.isLongRoute) 1 else 0

        // The prefecture codes use the same size thresholds as the waypoint slots. No code is
        // stored for the departure.
        prefCode1 = if (myRouteDataModel.getDestinations().size >= 2) myRouteDataModel.getDestinations().get(0).getPrefCode() else null
        prefCode2 = if (myRouteDataModel.getDestinations().size >= 3) myRouteDataModel.getDestinations().get(1).getPrefCode() else null
        prefCode3 = if (myRouteDataModel.getDestinations().size >= 4) myRouteDataModel.getDestinations().get(2).getPrefCode() else null
        prefCode = myRouteDataModel.getDestinations().get(myRouteDataModel.getDestinations().size - 1).getPrefCode()
    }

    fun convertToMyRouteDataModel(): MyRouteDataModel {
        // The departure is rebuilt with null for every extra LocationModel argument, including the
        // prefecture code. The stored latitude and longitude text must parse as Double or this
        // line throws.
        val start = LocationModel(GuidePoint(LatLng(latStart.toDouble(), lngStart.toDouble()), roadTypeStart), titleStart, null, null, null, null, null)
        val waypoints = ArrayList<LocationModel>()
        // These thresholds mirror the init block: pointCount > 2 matches a list size of at least
        // 2. Example: pointCount 4 reads slots 1 and 2 and skips slot 3.
        if (pointCount > 2) {
            waypoints.add(LocationModel(GuidePoint(LatLng(lat1!!.toDouble(), lng1!!.toDouble()), roadType1), title1, null, null, null, null, prefCode1))
        }
        if (pointCount > 3) {
            waypoints.add(LocationModel(GuidePoint(LatLng(lat2!!.toDouble(), lng2!!.toDouble()), roadType2), title2, null, null, null, null, prefCode2))
        }
        if (pointCount > 4) {
            waypoints.add(LocationModel(GuidePoint(LatLng(lat3!!.toDouble(), lng3!!.toDouble()), roadType3), title3, null, null, null, null, prefCode3))
        }
        // The goal is added last, so the rebuilt list has the same order as the original
        // destination list.
        waypoints.add(LocationModel(GuidePoint(LatLng(latGoal.toDouble(), lngGoal.toDouble()), roadTypeGoal), titleGoal, null, null, null, null, prefCode))

        // The calendar starts at the current date and time, and only hour and minute are
        // overwritten. The date and seconds therefore come from the moment of conversion.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, startHour)
        calendar.set(Calendar.MINUTE, startMin)

        return MyRouteDataModel(
            title,
            start,
            waypoints,
            createTime,
            condition,
            autoDisplay == 1,
            calendar,
            repeat,
            alarm == 1,
            alarmTime,
            alarmType,
            isLongRoute == 1)
    }

    /**
     * Identity is the route id alone, which keeps equals consistent with hashCode below.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj == null) return false
        if (obj === this) return true
        if (obj !is MyRouteGson) return false

        return obj.createTime == this.createTime
    }

    override fun hashCode(): Int {
        return createTime.hashCode()
    }
}

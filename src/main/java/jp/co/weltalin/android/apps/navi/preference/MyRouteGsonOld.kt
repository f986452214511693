/*
 * Flattens a MyRouteDataModel into flat, Gson-named fields and rebuilds a MyRouteDataModel from
 * them. The fields cover the departure, up to three intermediate stops, a goal, and the schedule
 * and alarm settings, with coordinates kept as strings and booleans as 0 or 1. Every property is
 * computed once from myRouteDataModel when the object is built, so later changes to that var do
 * not reach them. Equality and hashing rest on createTime alone.
 */
package jp.co.weltalin.android.apps.navi.preference

import com.google.gson.annotations.SerializedName
import jp.co.weltalin.android.apps.navi.map.GuidePoint
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.model.LocationModel
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel
import java.util.ArrayList
import java.util.Calendar

data class MyRouteGsonOld(
    var myRouteDataModel: MyRouteDataModel // 各フィールドの元データ
) {
    companion object{
        private val PREFERENCE_NAME = "secured_my_route"
    }

    @SerializedName("title")
    val title: String = myRouteDataModel.routeTitle.toString()
    @SerializedName("pointCount")
    val pointCount: Int = myRouteDataModel.destinations.size + 1 // 出発地点は含まれないため+1
    @SerializedName("titleStart")
    val titleStart: String = myRouteDataModel.departure.name
    @SerializedName("latStart")
    val latStart: String = myRouteDataModel.departure.guidePoint.location?.latitude.toString()
    @SerializedName("lngStart")
    val lngStart: String = myRouteDataModel.departure.guidePoint.location?.longitude.toString()

    /**
     * Slot 1 is filled only when a stop exists besides the goal, which always takes the last
     * destination. With 3 destinations, slots 1 and 2 are filled and slot 3 is null. Only indexes
     * 0 to 2 and the last index are stored.
     */
    @SerializedName("title1")
    val title1: String? =
        if (myRouteDataModel.destinations.size >= 2) myRouteDataModel.destinations[0].name else null
    @SerializedName("lat1")
    val lat1: String? =
        if (myRouteDataModel.destinations.size >= 2) myRouteDataModel.destinations[0].guidePoint.location?.latitude.toString() else null
    @SerializedName("lng1")
    val lng1: String? =
        if (myRouteDataModel.destinations.size >= 2) myRouteDataModel.destinations[0].guidePoint.location?.longitude.toString() else null


    @SerializedName("title2")
    val title2: String? =
        if (myRouteDataModel.destinations.size >= 3) myRouteDataModel.destinations[1].name else null
    @SerializedName("lat2")
    val lat2: String? =
        if (myRouteDataModel.destinations.size >= 3) myRouteDataModel.destinations[1].guidePoint.location?.latitude.toString() else null
    @SerializedName("lng2")
    val lng2: String? =
        if (myRouteDataModel.destinations.size >= 3) myRouteDataModel.destinations[1].guidePoint.location?.longitude.toString() else null

    @SerializedName("title3")
    val title3: String? =
        if (myRouteDataModel.destinations.size >= 4) myRouteDataModel.destinations[2].name else null
    @SerializedName("lat3")
    val lat3: String? =
        if (myRouteDataModel.destinations.size >= 4) myRouteDataModel.destinations[2].guidePoint.location?.latitude.toString() else null
    @SerializedName("lng3")
    val lng3: String? =
        if (myRouteDataModel.destinations.size >= 4) myRouteDataModel.destinations[2].guidePoint.location?.longitude.toString() else null

    /**
     * This requires at least one destination, since an empty list makes index size - 1 equal to -1
     * and construction throws.
     */
    @SerializedName("titleGoal")
    val titleGoal: String = myRouteDataModel.destinations[myRouteDataModel.destinations.size - 1].name
    @SerializedName("latGoal")
    val latGoal: String = myRouteDataModel.destinations[myRouteDataModel.destinations.size - 1].guidePoint.location?.latitude.toString()
    @SerializedName("lngGoal")
    val lngGoal: String = myRouteDataModel.destinations[myRouteDataModel.destinations.size - 1].guidePoint.location?.longitude.toString()
    /**
     * Holds routeId as text and acts as the route's identity in equals and hashCode.
     */
    @SerializedName("createTime")
    val createTime: String = myRouteDataModel.routeId.toString()
    @SerializedName("condition")
    val condition: String = myRouteDataModel.routeCondition
    @SerializedName("autoDisplay")
    val autoDisplay: Int = if (myRouteDataModel.isAutoDisplay) 1 else 0
    /**
     * Only hour and minute of startTime are kept; the date, seconds and milliseconds are dropped.
     */
    @SerializedName("startHour")
    val startHour: Int = myRouteDataModel.startTime[Calendar.HOUR_OF_DAY]
    @SerializedName("startMin")
    val startMin: Int = myRouteDataModel.startTime[Calendar.MINUTE]
    @SerializedName("repeat")
    val repeat: Int = myRouteDataModel.repeat

    @SerializedName("alarm")
    val alarm: Int = if (myRouteDataModel.isAlarm) 1 else 0
    @SerializedName("alarmTime")
    val alarmTime: Int = myRouteDataModel.alarmTime
    @SerializedName("alarmType")
    val alarmType: String = myRouteDataModel.alermType

    @SerializedName("long_route")
    val isLongRoute: Int = if (myRouteDataModel.isLongRoute) 1 else 0

    /**
     * Prefecture codes follow the same size thresholds as the title, lat and lng slots, so they
     * line up with them.
     */
    @SerializedName("prefCode1")
    val prefCode1: String? = if (myRouteDataModel.destinations.size >= 2)  myRouteDataModel.destinations[0].prefCode else null
    @SerializedName("prefCode2")
    val prefCode2: String? = if (myRouteDataModel.destinations.size >= 3)  myRouteDataModel.destinations[1].prefCode else null
    @SerializedName("prefCode3")
    val prefCode3: String? = if (myRouteDataModel.destinations.size >= 4)  myRouteDataModel.destinations[2].prefCode else null
    @SerializedName("prefCode")
    val prefCode: String = myRouteDataModel.destinations[myRouteDataModel.destinations.size - 1].prefCode

    // MyRouteDataModelに変換する。
    fun convertToMyRouteDataModel(): MyRouteDataModel {
        // The departure gets guide value 0 and null for its other fields, including the prefecture
        // code that destinations carry.
        val departure = LocationModel(
            GuidePoint(LatLng(latStart.toDouble(), lngStart.toDouble()), 0),
            titleStart, null, null, null,null, null
        )

        val destinations = ArrayList<LocationModel>()
        // pointCount above 2 means at least two destinations, which is the same test that filled
        // lat1 and lng1. That is why the non-null assertions hold. For pointCount 4, slots 1 and 2
        // are added before the goal.
        if (pointCount > 2) {
            destinations.add(
                LocationModel(
                    GuidePoint(LatLng(lat1!!.toDouble(), lng1!!.toDouble()), 0),
                    title1, null, null, null, null, prefCode1
                )
            )
        }
        if (pointCount > 3) {
            destinations.add(
                LocationModel(
                    GuidePoint(LatLng(lat2!!.toDouble(), lng2!!.toDouble()), 0),
                    title2, null, null, null, null, prefCode2
                )
            )
        }
        if (pointCount > 4) {
            destinations.add(
                LocationModel(
                    GuidePoint(LatLng(lat3!!.toDouble(), lng3!!.toDouble()), 0),
                    title3, null, null, null, null, prefCode3
                )
            )
        }
        // The goal is appended last, so the rebuilt list keeps the original order with the goal at
        // its end.
        destinations.add(
            LocationModel(
                GuidePoint(LatLng(latGoal.toDouble(), lngGoal.toDouble()), 0),
                titleGoal, null, null, null, null, prefCode
            )
        )

        // getInstance starts from the current moment, so only hour and minute come from the saved
        // data. The date and seconds are whatever is current at conversion time.
        val startTime = Calendar.getInstance()
        startTime.set(Calendar.HOUR_OF_DAY, startHour)
        startTime.set(Calendar.MINUTE, startMin)

        // The 0 or 1 ints are turned back into booleans by comparing with 1, so any other stored
        // value reads as false.
        return MyRouteDataModel(
            title, departure, destinations, createTime, condition,
            autoDisplay == 1, startTime, repeat, alarm == 1,
            alarmTime, alarmType, isLongRoute == 1
        )
    }

    /**
     * Replaces the data class equality, so two instances with the same createTime are equal even
     * if titles or points differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is MyRouteGsonOld) return false
        else if (other === this) return true
        else return other.createTime == createTime
    }

    /**
     * Hashes the same single field that equals compares, keeping equal objects in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        return createTime.hashCode()
    }
}

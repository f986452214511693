package jp.co.weltalin.android.haas.util

import jp.co.weltalin.android.haas.lorrara.util.LorraraServiceType
import jp.co.weltalin.android.haas.location.util.HaasServiceType
import jp.co.weltalin.android.haas.storevisit.common.util.SvServiceType

/**
 * A single enum serves as the haas, sv and lorrara service type. Each value is a literal equal to
 * its constant name, so renaming a constant leaves value unchanged.
 */
enum class ServiceType(override val value: String):
    HaasServiceType, SvServiceType, LorraraServiceType {
    SavePointJobService("SavePointJobService"),
    SendPointJobService("SendPointJobService"),
    SavePointBackgroundService("SavePointBackgroundService"),
    SaveLocationJobService("SaveLocationJobService"),
    SendLocationJobService("SendLocationJobService"),
    SaveLocationBackgroundService("SaveLocationBackgroundService"),
    SaveSensorEventJobService("SaveSensorEventJobService"),
    SendLastLocationJobService("SendLastLocationJobService"),
    UserBasicInfoJobService("UserBasicInfoJobService"),
    LorraraJobIntentService("LorraraJobIntentService"),
    HaasNetworkLogging("HaasNetworkLogging"),
    PredictPolygonJobService("PredictPolygonJobService"),
    PredictPolygonBackgroundService("PredictPolygonBackgroundService"),
    SetSchedule("SetSchedule"),
    Unknown("Unknown"),
    ;
}

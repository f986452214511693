/*
 * Feature kinds, each with a fixed string value, covering scheduling and the location and sensor
 * features listed below.
 */
package jp.co.weltalin.android.haas.model

enum class FeatureType(val value: String) {
    SCHEDULE("schedule"),

    // haasに対するtype
    HAAS("haas"),
    SV("storevisit"),
    SV_POLYGON("storevisitPolygon"),
    LORRARA("lorrara"),
    LAST_LOCATION("lastLocation"),
    USER_BASIC_INFO("userBasicInfo"),
    SENSOR_DATA_RETRIEVE("sensorDataRetrieve"),
}

/*
 * Turns a stored activity code into its ActivityType name for text output.
 */
@file:JvmName("ActRecognitionDaoKt")

package jp.co.weltalin.android.haas.storevisit.logging.data.database

internal fun ActRecognitionTable.trance(): String {
    // Compares the code against each enum value in turn. A code outside the enum, such as 6, falls
    // to else and reads as "UNKNOWN", the same as code 4.
    return when (activityType) {
        ActRecognitionTable.ActivityType.IN_VEHICLE.value -> "IN_VEHICLE"
        ActRecognitionTable.ActivityType.ON_BICYCLE.value -> "ON_BICYCLE"
        ActRecognitionTable.ActivityType.ON_FOOT.value -> "ON_FOOT"
        ActRecognitionTable.ActivityType.STILL.value -> "STILL"
        ActRecognitionTable.ActivityType.UNKNOWN.value -> "UNKNOWN"
        ActRecognitionTable.ActivityType.TILTING.value -> "TILTING"
        ActRecognitionTable.ActivityType.WALKING.value -> "WALKING"
        ActRecognitionTable.ActivityType.RUNNING.value -> "RUNNING"
        else -> "UNKNOWN"
    }
}

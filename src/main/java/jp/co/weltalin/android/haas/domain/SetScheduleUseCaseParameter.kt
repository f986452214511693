package jp.co.weltalin.android.haas.domain

/**
 * Holds the three selectors, passed in this order to JobAppSelector.
 */
data class SetScheduleUseCaseParameter(
    val storeVisitSelector: StoreVisitSelector,
    val haasSelector: HaasSelector,
    val sensorSelector: SensorSelector
)

/*
 * Carries the ad unit ID that the measurement JSON reports as adunit_id.
 */
package ads.metrics

data class RequestInfoData(
    // 広告ユニットID
    val adUnitId: String? = null,
)

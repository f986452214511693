/*
 * Holds nine endpoint strings for the navigation engine. They are fixed at construction and
 * exposed only through one getter each. Because this is a data class, equality, hashing, toString
 * and copy all cover every private URL.
 */
package navi.settings

/**
 * Defines URLs used by the navigation engine.
 */
data class NaviEngineUrls(
    private val urlInfoMapMatch: String,
    private val urlInfoGuideInfo: String,
    private val urlInfoNavi: String,
    private val urlInfoGuideImg: String,
    private val urlInfoMapVer: String,
    private val urlInfoTraffic: String,
    private val urlInfoVics: String,
    private val urlInfoProbe: String,
    private val urlInfoRouteTrf: String
) {

    /**
     * Each getter returns its stored string exactly as passed in, with no validation or
     * normalisation.
     */
    fun getGuideImgUrl(): String = urlInfoGuideImg
    fun getGuideInfoUrl(): String = urlInfoGuideInfo
    fun getMapMatchUrl(): String = urlInfoMapMatch
    fun getMapVerUrl(): String = urlInfoMapVer
    fun getNaviUrl(): String = urlInfoNavi
    fun getProbeUrl(): String = urlInfoProbe
    fun getRouteTrfUrl(): String = urlInfoRouteTrf
    fun getTrafficUrl(): String = urlInfoTraffic
    fun getVicsUrl(): String = urlInfoVics
}

package jp.co.weltalin.android.haas.storevisit.logging.model

/**
 * A place of the user's own (home, work...) where no store visit is predicted: within
 * [threshold] metres of ([lat], [lng]). Kept as JSON by Moshi.
 */
data class Myspot(
    val lat: Double,
    val lng: Double,
    val threshold: Int
)

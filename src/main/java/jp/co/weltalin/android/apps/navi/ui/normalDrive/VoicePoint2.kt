/*
 * Holds two distances and an optional phrase. The secondary constructors accept nullable distances
 * and turn null into 0. The two-argument form leaves the phrase null.
 */
package jp.co.weltalin.android.apps.navi.ui.normalDrive

data class VoicePoint2(
    var maxDistance: Int = 0,
    var minDistance: Int = 0,
    var phrase: String? = null
) {
    // null の距離は 0 として扱う
    constructor(
        maxDistance: Int?,
        minDistance: Int?,
        phrase: String?
    ) : this(
            maxDistance = maxDistance ?: 0,
            minDistance = minDistance ?: 0,
            phrase = phrase
    )

    constructor(
        maxDistance: Int?,
        minDistance: Int?
    ) : this(
            maxDistance = maxDistance ?: 0,
            minDistance = minDistance ?: 0,
            phrase = null
    )
}

/*
 * Carries the access token, possibly null, for the myspot lookup.
 */
package jp.co.weltalin.android.haas.storevisit.logging.domain

data class SavePointUseCaseParameter(
    val accessToken: String?
)

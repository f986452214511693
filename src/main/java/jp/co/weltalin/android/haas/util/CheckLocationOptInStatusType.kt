/*
 * Statuses reported through changeStatus during a location opt-in check; each value is its
 * constant name prefixed with "CheckLocationOptIn".
 */
package jp.co.weltalin.android.haas.util

enum class CheckLocationOptInStatusType(val value: String) {
    EventStarted("CheckLocationOptInEventStarted"),
    EventFinished("CheckLocationOptInEventFinished"),
    NotGranted("CheckLocationOptInNotGranted"),
    AccessTokenEmpty("CheckLocationOptInAccessTokenEmpty"),
    OptInRequestFailed("CheckLocationOptInOptInRequestFailed"),
    OptInInvalidResponse("CheckLocationOptInOptInInvalidResponse"),
    ;
}

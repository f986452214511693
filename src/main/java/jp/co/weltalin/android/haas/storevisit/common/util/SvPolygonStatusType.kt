package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Lists polygon event outcomes: start, sent, send limit, invalid WKT, three skip reasons, and
 * failures in getting the polygon, predicting, predicting with no store, encrypting or sending,
 * each with a string value prefixed SvPolygon.
 */
enum class SvPolygonStatusType(val value: String) {
    EventStarted("SvPolygonEventStarted"),
    EventSent("SvPolygonEventSent"),
    EventLimit("SvPolygonSendLimit"),
    EventInvalidWKT("SvPolygonEventInvalidWKT"),
    SkipDuplicate("SvPolygonSkipDuplicate"),
    SkipFastMovement("SvPolygonSkipFastMovement"),
    SkipMySpot("SvPolygonSkipMySpot"),
    FailedGetPolygon("SvPolygonFailedGetPolygon"),
    FailedPredict("SvPolygonFailedPredict"),
    FailedPredictNoStore("SvPolygonFailedPredictNoStore"),
    FailedEncrypt("SvPolygonFailedEncrypt"),
    FailedSend("SvPolygonFailedSend"),
}

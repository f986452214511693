package jp.co.weltalin.yconnect.sso.fido

/** Errors of the FIDO promotion page. */
enum class FidoPromotionError(val msg: String) {
    FETCH_SERVICE_URL_ERROR("fetch service url error"),
}

/** A FIDO promotion step that failed. */
class FidoPromotionException(val error: FidoPromotionError) : Exception(error.msg)

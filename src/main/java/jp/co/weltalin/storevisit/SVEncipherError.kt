package jp.co.weltalin.storevisit

/**
 * SVタグの暗号化/復号化した際に
 * エラが発生した場合のError
 */
class SVEncipherError(cause: Throwable? = Throwable("unknown error")) :
    Error(cause)

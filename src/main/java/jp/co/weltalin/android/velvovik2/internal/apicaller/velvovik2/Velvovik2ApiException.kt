package jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2

import voice.VoiceApiError
import jp.co.weltalin.android.velvovik2.internal.apicaller.NetworkException

/**
 * APIのError
 */
internal class Velvovik2ApiException(velvovik2ApiError: VoiceApiError, cause: Throwable?) :
    NetworkException(
        velvovik2ApiError.status,
        cause = cause
    )

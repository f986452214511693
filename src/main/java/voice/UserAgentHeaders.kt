package voice

import jp.co.weltalin.android.velvovik2.internal.utils.UserDevice

/** Headers that tell the voice servers which device and OS call them. */
internal object UserAgentHeaders {
    fun buildHeaders(userDevice: UserDevice): Map<String, String> =
        mapOf("User-Agent" to "velvovik2 (${userDevice.osVersion}; ${userDevice.name})")
}

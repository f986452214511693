package compat

import util.throwable.ThrowableHelper

/**
 * Adds suppressed exceptions through the platform when the SDK level allows it.
 */
open class SafeSuppressor : ThrowableHelper() {
    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists on Android from API 19; older levels fall back to the
        // parent helper.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressedSafely(cause, exception)
        }
    }
    
    private fun isSdkAtLeast(sdkVersion: Int): Boolean {
        val current = SdkVersion.sdkInt
        // A null level, meaning off Android or unreadable, counts as new enough, so addSuppressed
        // is called directly.
        return current == null || current >= sdkVersion
    }
    
    // Reads Build.VERSION.SDK_INT by reflection; null when it is unavailable or not positive.
    private object SdkVersion {
        val sdkInt: Int? = try {
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = buildClass.getField("SDK_INT")
            sdkIntField.get(null as Any?) as? Int
        } catch (ex: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }
}

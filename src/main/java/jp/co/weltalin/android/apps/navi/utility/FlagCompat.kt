/*
 * Helper that adds FLAG_TRANSLUCENT_STATUS to a window flags value, but only on API 23 (M) and
 * later.
 */
package jp.co.weltalin.android.apps.navi.utility

import android.os.Build
import android.view.WindowManager

class FlagCompat {
    companion object {
        /** API 23 以降でのみフラグを追加する */
        @JvmStatic
        fun addTranslucentNavFlag(flags: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            } else {
                // Below API 23 the flags come back unchanged.
                flags
            }
        }
    }
}

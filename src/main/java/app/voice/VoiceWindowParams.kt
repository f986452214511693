/*
 * Computes window layout params for the voice window: full display width, a height of densityDpi
 * times 1.4, translucent, with its top edge placed either relative to the map view when the
 * easy-access view exists or so the window ends at the display bottom.
 */
package app.voice

import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import jp.co.weltalin.android.apps.navi.R

public object VoiceWindowParams {

    @JvmStatic
    public fun createVoiceWindowParams( activity: Activity ): WindowManager.LayoutParams {
        val size = Point().also {
            activity.windowManager.defaultDisplay.getSize( it )
        }
        // width -> size.x
        // height -> densityDpi * 1.4
        val height: Int = ( activity.resources.displayMetrics.densityDpi * 1.4 ).toInt()
        // Example: at density 2.0 with a 1000 px map view, y = -428 + 1000 - 30 = 542.
        if ( activity.findViewById<View>( R.id.easyAccessView ) != null ) {
            // 簡易アクセスビューがある場合は mapView の高さを基準に配置
            val y: Int = ( -214* activity.resources.displayMetrics.density ).toInt() + activity.findViewById<View>( R.id.mapView )!!.height - ( 15 * activity.resources.displayMetrics.density ).toInt()

            return WindowManager.LayoutParams( size.x, height, 0, y, WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT )
        } else {
            // 画面下端に配置
            return WindowManager.LayoutParams( size.x, height, 0, size.y - height, WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT )
        }
    }
}

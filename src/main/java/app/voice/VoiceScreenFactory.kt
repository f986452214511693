package app.voice

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import jp.co.weltalin.android.voice.ui.RecognizerParams
import jp.co.weltalin.android.voice.ui.a_2
import jp.co.weltalin.android.voice.ui.z_2

public object VoiceScreenFactory {

    /**
     * 既定の設定でボイススクリーンを作成
     */
    @JvmStatic public fun createDefaultVoiceScreen(
        activity: Activity,
        applicationData: a_2
    ) = createVoiceScreen( activity, applicationData )

    /**
     * ボイススクリーンの作成
     */
    @JvmStatic public fun createVoiceScreen(
        activity: Activity,
        applicationData: a_2,
        enableMiniFooter: Boolean = true
    ): z_2
    {
        // ボイススクリーン
        val screen = z_2( activity, applicationData, 10000 )

        // 表示設定
        screen.u().apply {

            // 除外フィルタとして NUMBER 指定
            d0( RecognizerParams.Filter.NUMBER )

            g0( false )
            i0( false )
            e0( false )

            b0( 60000L )

            //背景色を透明にする
            n0( Color.alpha( 0 ) )
            f0( Color.WHITE )
            q0( Color.alpha( 0 ) )
            p0( 16f )
            //ダイアログ部分を透過
            a0( 0xA0000000.toInt() )

            o0( Gravity.CENTER )
            l0( false )
            r0( enableMiniFooter )
            h0( "" )
        }

        return screen
    }
}

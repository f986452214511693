/*
 * Builds VoiceScreen instances with a fixed look: transparent background and highlight, white
 * input text, a semi-transparent dark overlay and centered placement, with hints, sound,
 * fullscreen and vibration turned off. createDefaultVoiceScreen is createVoiceScreen with the
 * mini-footer flag left at true.
 */
package app.voice

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import jp.co.weltalin.android.voice.ui.AppCredentials
import jp.co.weltalin.android.voice.ui.VoiceScreen

public object VoiceScreenFactory {

    /**
     * 既定の設定でボイススクリーンを作成
     */
    @JvmStatic public fun createDefaultVoiceScreen(
        activity: Activity,
        applicationData: AppCredentials
    ) = createVoiceScreen( activity, applicationData )

    /**
     * ボイススクリーンの作成
     */
    @JvmStatic public fun createVoiceScreen(
        activity: Activity,
        applicationData: AppCredentials,
        enableMiniFooter: Boolean = true
    ): VoiceScreen
    {
        // ボイススクリーン
        val screen = VoiceScreen( activity, applicationData, 10000 )

        // 表示設定
        screen.getConfig().apply {

            // 除外フィルタとして NUMBER 指定
            setFilter( jp.co.weltalin.android.voice.ui.`RecognizerParams$Filter`.NUMBER )

            setHintEnabled( false )
            setSoundEnabled( false )
            setFullscreenEnabled( false )

            setRecognitionTimeout( 60000L )

            //背景色を透明にする
            setSecondaryColor( Color.alpha( 0 ) )
            setInputTextColor( Color.WHITE )
            // Color.alpha(0) yields 0, a fully transparent color int, which is the same value used
            // for the secondary color above.
            setHighlightColor( Color.alpha( 0 ) )
            setMarginDp( 16f )
            //ダイアログ部分を透過
            setOverlayColor( 0xA0000000.toInt() )

            setGravity( Gravity.CENTER )
            setVibrationEnabled( false )
            // The mini-footer flag only controls animation, so with the default the animation
            // stays on.
            setAnimationEnabled( enableMiniFooter )
            setHintText( "" )
        }

        return screen
    }
}

/*
 * Creates a wake-up controller for a given voice screen, switching that screen's recognizer domain
 * to CARNAVI before binding it, so the returned controller drives the configured screen.
 */
package app.voice

import android.content.Context
import jp.co.weltalin.android.voice.ui.AppCredentials
import jp.co.weltalin.android.voice.ui.VoiceScreen
import voice.wakeup.WakeUpController

public object CarnaviVoiceSession {

    // カーナビ用ドメインを設定したコントローラーを作成
    @JvmStatic public fun createCarnaviSession(
        context: Context,
        applicationData: AppCredentials,
        voiceScreen: VoiceScreen
    ): WakeUpController
    {
        val controller = WakeUpController( context, applicationData )
        // This changes the caller's screen configuration in place.
        voiceScreen.getConfig().setDomain( jp.co.weltalin.android.voice.ui.`RecognizerParams$Domain`.CARNAVI )
        controller.bindVoiceScreen( voiceScreen )
        return controller
    }
}

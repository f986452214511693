package app.voice

import android.content.Context
import jp.co.weltalin.android.voice.ui.RecognizerParams
import jp.co.weltalin.android.voice.ui.a_2
import jp.co.weltalin.android.voice.ui.z_2
import voice.wakeup.WakeUpController

public object CarnaviVoiceSession {

    // カーナビ用ドメインを設定したコントローラーを作成
    @JvmStatic public fun createCarnaviSession(
        context: Context,
        applicationData: a_2,
        voiceScreen: z_2
    ): WakeUpController
    {
        // The given voiceScreen is changed in place before binding, so callers share that modified
        // object.
        val controller = WakeUpController( context, applicationData )
        voiceScreen.u().c0( RecognizerParams.Domain.CARNAVI )
        controller.bindVoiceScreen( voiceScreen )
        return controller
    }
}

package app.navi.net

import app.navi.voicelog.VoiceLogParams

/** Takes the recorded audio of one recognition session for upload. */
interface ResultCallback {
    fun onResult(params: VoiceLogParams)
}

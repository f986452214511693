/*
 * Builds the audio format JSON object from a codec and a sample rate, both written through their
 * value properties. A channel count is added only when it is set, because putOpt skips null
 * values.
 */
package app.json

import jp.co.weltalin.android.velvovik2.recognizer.vo.Codec
import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate
import org.json.JSONObject

class AudioFormat(private val codec: Codec, private val sampleRate: SampleRate, private val channels: Int? = null) {

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("codec", codec.value)
        json.put("sampleRate", sampleRate.value)
        json.putOpt("channels", channels)
        return json
    }
}

/*
 * Assembles the request config object. audioFormat is required and always written, while
 * application, device and recognizerConf are added only when non-null.
 */
package app.json

import org.json.JSONObject

class RecognizerRequestConfig(
  private val audioFormat: AudioFormat,
  private val application: AppInfo2?,
  private val device: DeviceInfo?,
  private val recognizerConf: RecognizerConf?
) {

  fun toJson(): JSONObject {
    val json = JSONObject()
    json.put("audioFormat", audioFormat.toJson())
    json.putOpt("application", application?.toJson())
    json.putOpt("device", device?.toJson())
    json.putOpt("recognizerConf", recognizerConf?.toJson())
    return json
  }
}

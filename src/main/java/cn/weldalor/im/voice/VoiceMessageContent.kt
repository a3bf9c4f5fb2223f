package cn.weldalor.im.voice

import org.json.JSONObject

/**
 * A voice message: where the recording is (its file until uploaded, then its URL) and how many
 * seconds it lasts.
 */
class VoiceMessageContent(var url: String? = null, var voiceTime: Int = 0) {

    fun parse(json: String?): VoiceMessageContent {
        runCatching { JSONObject(json ?: return this) }.getOrNull()?.let {
            url = it.optString("url").ifEmpty { null }
            voiceTime = it.optInt("duration")
        }
        return this
    }

    fun toJson(): JSONObject = JSONObject().put("url", url).put("duration", voiceTime)
}

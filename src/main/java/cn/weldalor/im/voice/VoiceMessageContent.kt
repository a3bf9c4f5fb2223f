package cn.weldalor.im.voice

import org.json.JSONObject

/**
 * A voice message: where the recording is (its file until uploaded, then its URL) and how many
 * seconds it lasts.
 */
class VoiceMessageContent(private val content: String?, private val voiceTime: Int) {
    fun toJson(): JSONObject = JSONObject().put("url", content).put("duration", voiceTime)
}

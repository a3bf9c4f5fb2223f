package cn.weldalor.im.picture

import org.json.JSONObject

/**
 * A picture message before it is uploaded: the picture's file ([content]) and its thumbnail's
 * ([origin], absent when none could be made).
 */
class PictureMessageContent(private val content: String?, private val origin: String?) {
    fun toJson(): JSONObject = JSONObject().put("path", content).put("thumb", origin)
}

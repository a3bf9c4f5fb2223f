package cn.weldalor.im.picture

import org.json.JSONObject

/**
 * A picture message before it is uploaded: the picture's file ([path]) and its thumbnail's
 * ([thumbPath], absent when none could be made).
 */
class PictureMessageContent(private val path: String?, private val thumbPath: String?) {
    fun toJson(): JSONObject = JSONObject().put("path", path).put("thumb", thumbPath)
}

/*
 * Holds the content of a video chat message and converts it to and from the JSON layout documented
 * inside the class. Parsing runs fromJsonString, then fromJsonObject, then parsePoster; each
 * mutates this instance and returns it for chaining. The thumbnail getters choose the tiny image,
 * then the origin image, then the video itself. toJson always writes both poster images and fills
 * missing values from the video's own size and the origin url.
 */
package cn.weldalor.im.video

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Mutable and reused: parsing overwrites fields in place instead of building a new instance.
 */
class VideoMessageContent : Serializable {
    //{
    //    "size": 123, //视频字节数
    //    "size_format": "", //字符串形式的文件大小，例如2.6M等
    //    "filename": "", //文件名字字符串，例如haha.mp4
    //    "mimetype": "", //文件类型，视频文件为video/mp4
    //    "url": "", //视频的访问地址
    //    "width": 1080,  //视频长宽
    //    "height": 720,
    //    "duration": 120, //视频长度
    //    "poster": { //视频缩略图提供了多分辨率结构
    //          "origin": { //原图尺寸
    //                "url": "",  //原图链接
    //                "w": 640,   //宽
    //                "h": 640,   //高
    //                "md5": "",  //md5
    //                "uri": "",  //source_uri;
    //           },
    //           "tiny": {  //缩略图尺寸
    //                "url": "",  //缩略图链接
    //                "w": 64,   //宽
    //                "h": 64,   //高
    //                "md5": "",  //md5
    //                "uri": "",  //source_uri;
    //            }
    //       }
    //}
    var size: Long = 0L
    var sizeFormat: String = ""
    var filename: String = "video.mp4"
    var mimetype: String = "video/mp4"
    var url: String = ""             // 视频url，
    var width: Int = 0               // 原视频长宽；
    var height: Int = 0
    var duration: Int = 0            // 视频长度

    private var originUrl: String = ""  // 原图url
    /**
     * Readable by callers, but set only by parsePoster.
     */
    var originWidth: Int = 0           // 原图长宽，0表示不在乎
        private set
    var originHeight: Int = 0
        private set
    private var originMd5: String = "" // 原图md5
    private var originUri: String = "" // source_uri

    private var tinyUrl: String = ""     // 缩略图url
    private var tinyWidth: Int = 0      // 缩略图长宽，0表示不在乎
    private var tinyHeight: Int = 0

    private var tinyMd5: String = ""
    private var tinyUri: String = ""    // source_uri

    /**
     * With tinyWidth 0, originWidth 640 and width 1080 this returns 640. It returns width only
     * when both poster widths are 0 or negative.
     */
    fun getThumbWidth(): Int {
        return when {
            tinyWidth > 0 -> tinyWidth
            originWidth > 0 -> originWidth
            else -> width
        }
    }

    fun getThumbHeight(): Int {
        return when {
            tinyHeight > 0 -> tinyHeight
            originHeight > 0 -> originHeight
            else -> height
        }
    }

    /**
     * Falls back to originUrl, which is itself empty when no poster was parsed.
     */
    fun getThumbUrl(): String {
        return when {
            tinyUrl.isNotEmpty() -> tinyUrl
            else -> originUrl
        }
    }

    /**
     * A malformed string throws in the JSONObject constructor before any field is touched, so the
     * instance comes back unchanged.
     */
    fun fromJsonString(json: String?): VideoMessageContent {
        if (json.isNullOrEmpty()) {
            return this
        }
        try {
            fromJsonObject(JSONObject(json))
        } catch (e: JSONException) {
        }
        return this
    }

    /**
     * Top-level fields are always overwritten: a missing "url" resets url to "", not to its
     * previous value.
     */
    fun fromJsonObject(obj: JSONObject?): VideoMessageContent {
        if (null == obj) {
            return this
        }
        size = obj.optLong("size", 0)
        sizeFormat = obj.optString("size_format", "")
        // An empty or missing name falls back to the same default as the field initializer.
        filename = obj.optString("filename").let {
            when {
                it.isNotEmpty() -> it
                else -> "video.mp4"
            }
        }
        mimetype = obj.optString("mimetype").let {
            when {
                it.isNotEmpty() -> it
                else -> "video/mp4"
            }
        }
        url = obj.optString("url", "")
        width = obj.optInt("width", 0)
        height = obj.optInt("height", 0)
        duration = obj.optInt("duration", 0)
        // A missing "poster" leaves all origin and tiny fields as they were.
        return parsePoster(obj.optJSONObject("poster"))
    }

    fun parsePoster(obj: JSONObject?): VideoMessageContent {
        obj ?: return this
        var poster = obj
        // When neither image key is present, the images are looked for under an "ent" wrapper
        // object; without one, the poster object is used as is.
        if (!poster.has("origin") && !poster.has("tiny")) {        // 视频消息内部结构聚合
            val entPoster = poster.optJSONObject("ent")
            if (null != entPoster) {
                poster = entPoster
            }
        }
        // Origin and tiny are each overwritten only when present, so a poster with only "tiny"
        // keeps the earlier origin values.
        val origin = poster.optJSONObject("origin")
        if (null != origin) {
            originUrl = origin.optString("url", "")
            originWidth = origin.optInt("w", 0)
            originHeight = origin.optInt("h", 0)
            originMd5 = origin.optString("md5", "")
            originUri = origin.optString("uri", "")
        }
        poster.optJSONObject("tiny")?.run {
            tinyUrl = optString("url", "")
            tinyWidth = optInt("w", 0)
            tinyHeight = optInt("h", 0)

            tinyMd5 = optString("md5", "")
            tinyUri = optString("uri", "")
        }
        return this
    }

    /**
     * Missing poster sizes fall back to the video's size: with width 1080 and tinyWidth 0, tiny
     * "w" becomes 1080. md5 and uri are left out when empty.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            val origin = JSONObject()
            origin.put("url", originUrl)
            origin.put("w", if (originWidth <= 0) width else originWidth)
            origin.put("h", if (originHeight <= 0) height else originHeight)
            if (originMd5.isNotEmpty()) {
                origin.put("md5", originMd5)
            }
            if (originUri.isNotEmpty()) {
                origin.put("uri", originUri)
            }

            val tiny = JSONObject()
            // Tiny falls back to the origin url, matching getThumbUrl.
            tiny.put("url", if (tinyUrl.isNotEmpty()) tinyUrl else originUrl)
            tiny.put("w", if (tinyWidth <= 0) width else tinyWidth)
            tiny.put("h", if (tinyHeight <= 0) height else tinyHeight)
            if (tinyMd5.isNotEmpty()) {
                tiny.put("md5", tinyMd5)
            }
            if (tinyUri.isNotEmpty()) {
                tiny.put("uri", tinyUri)
            }
            val poster = JSONObject()
            poster.put("origin", origin)
            poster.put("tiny", tiny)

            json.put("size", size)
            json.put("size_format", sizeFormat)
            json.put("filename", filename.let { if (it.isEmpty()) "video.mp4" else it })
            json.put("mimetype", mimetype.let { if (it.isEmpty()) "video/mp4" else it })
            json.put("url", url)
            json.put("width", width)
            json.put("height", height)
            json.put("duration", duration)

            json.put("poster", poster)
        } catch (e: JSONException) {
        }
        return json
    }

    companion object
}

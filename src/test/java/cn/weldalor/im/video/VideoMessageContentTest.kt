/*
 * Checks that video message content parses from JSON and writes back to it, including the poster's
 * origin and tiny images. It also checks the fallbacks used when parts of the poster are missing.
 */
package cn.weldalor.im.video

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class VideoMessageContentTest {

    @Test
    fun videoContentRoundTripsWithItsPoster() {
        val json = """{"size": 9, "url": "v.mp4", "width": 1080, "height": 720, "duration": 12, "filename": "",
            "poster": {"origin": {"url": "o.jpg", "w": 640, "h": 360, "md5": "m"}, "tiny": {"url": "t.jpg", "w": 64, "h": 36}}}"""
        val content = VideoMessageContent().fromJsonString(json)
        assertEquals(listOf("t.jpg", 64, 36), listOf(content.getThumbUrl(), content.getThumbWidth(), content.getThumbHeight()))
        // An empty filename in the JSON is read as video.mp4.
        assertEquals("video.mp4", content.filename)
        val again = VideoMessageContent().fromJsonObject(content.toJson())
        assertEquals(content.toJson().toString(), again.toJson().toString())
        assertEquals("m", again.toJson().getJSONObject("poster").getJSONObject("origin").getString("md5"))
    }

    @Test
    fun thumbnailsFallBackToTheOriginThenTheVideo() {
        val wrapped = VideoMessageContent().apply { width = 1080; height = 720 }
            .parsePoster(JSONObject("""{"ent": {"origin": {"url": "o.jpg", "w": 640}}}"""))
        // With only an origin under ent, the thumbnail takes the origin's url and width, and its
        // height comes from the video because the origin has no h.
        assertEquals(listOf("o.jpg", 640, 720), listOf(wrapped.getThumbUrl(), wrapped.getThumbWidth(), wrapped.getThumbHeight()))
        val tiny = wrapped.toJson().getJSONObject("poster").getJSONObject("tiny")
        assertEquals(listOf("o.jpg", 1080, 720), listOf(tiny.getString("url"), tiny.getInt("w"), tiny.getInt("h")))
        // Text that is not JSON, and null, both leave the content unchanged, with an empty
        // thumbnail url.
        val unchanged = VideoMessageContent().fromJsonString("not json").fromJsonString(null)
        assertEquals("", unchanged.getThumbUrl())
    }
}

package com.obvalia.talk.baseservice.picture

import java.io.Serializable

/**
 * A picture or video chosen on the device: its file and its type.
 */
class Picture(val path: String, var mimeType: String?) : Serializable

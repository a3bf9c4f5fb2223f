package com.obvalia.talk.baseservice.data

/**
 * Data the app reads from the server's JSON by its serialized names.
 */
interface GsonParseData

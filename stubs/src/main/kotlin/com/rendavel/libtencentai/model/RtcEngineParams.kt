/*
 * Stand-in for the AI real-time engine library (see IRtcEngine): who enters a room.
 */
package com.rendavel.libtencentai.model

class RtcEngineParams(val userId: String, val role: String, val userName: String, val uid: Int)

/** A custom message of the room: its code and text. */
class CustomMessage(val code: Int, val message: String?)

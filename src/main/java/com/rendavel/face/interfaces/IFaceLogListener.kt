package com.rendavel.face.interfaces

/** Takes a face renderer's log lines and its failures. */
interface IFaceLogListener {
    fun onFaceLog(tag: String?, content: String?)

    fun onFaceError(t: Throwable)
}

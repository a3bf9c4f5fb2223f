package com.rendavel.face.interfaces

/** Told an error of the face-effect system, such as using a renderer already ended. */
interface ISystemErrorListener {
    fun onSystemError(code: Int, message: String?)
}

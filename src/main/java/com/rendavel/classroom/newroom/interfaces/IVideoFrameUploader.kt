package com.rendavel.classroom.newroom.interfaces

/**
 * Takes the local video frames a face render produces to send them on; only a type so far.
 */
interface IVideoFrameUploader

/*
 * Sends a video as a chat message through up to two uploads: an optional cover image first, then
 * the video itself. Local video metadata is read in the calling context. Everything after that
 * runs on the main dispatcher. There, the cover upload result, or the lack of a cover, feeds one
 * continuation that starts the video upload.
 */
package com.rendavel.chat.message.utils

import android.app.Activity
import android.content.Context

import cn.weldalor.im.chat.Chat
import cn.weldalor.im.picture.PictureMessageTask

import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发送视频消息
 */
suspend fun sendVideoMessage(
    context: Context,
    path: String?,
    reference: WeakReference<Activity>,
    requestId: Long,
    session: MessageUtils.HudSession,
    text: String?,
    chatRef: WeakReference<Chat>,
) {
    // Read on the caller's dispatcher, before the switch to Main.
    val meta = MessageUtils.videoMeta(context, path)
    withContext(Dispatchers.Main) {
        // If the activity is gone or a newer request has taken over, the cover file is deleted,
        // the HUD closed and nothing uploaded.
        if (!(MessageUtils.isActivityValid(reference.get()) && MessageUtils.currentId == requestId)) {
            meta.file?.delete()
            session.dismiss()
            return@withContext
        }

        val continueUpload: (String?) -> Unit = {  posterObj ->
            startVideoUpload(
                text = text,
                path = path,
                session = session,
                reference = reference,
                chatRef = chatRef,
                requestId = requestId,
                context = context,
                meta = meta,
                posterObj = posterObj
            )
        }
        val posterFile = meta.file
        // Without a usable cover file, the video is uploaded with a null poster.
        if (posterFile == null || !posterFile.exists()) {
            continueUpload(null)
        } else {
            val posterTask = PictureMessageTask.uploadPicture(
                posterFile,
                CoverUploadListener(
                    file = posterFile,
                    reference = reference,
                    requestId = requestId,
                    session = session,
                    function = { posterObj -> continueUpload(posterObj) },
                    context = context
                )
            )
            // A null task means the cover upload did not start, so the file is removed and the HUD
            // closed here.
            if (posterTask == null) {
                posterFile.delete()
                session.dismiss()
            }
        }
    }
}

private fun startVideoUpload(
    text: String?, path: String?,
    session: MessageUtils.HudSession,
    reference: WeakReference<Activity>,
    chatRef: WeakReference<Chat>,
    requestId: Long,
    context: Context,
    meta: MessageUtils.VideoLocalMeta,
    posterObj: String?
) {
    val startedTask = RendavelLargeFileUploader.getInstance().uploadVideo(
        path,
        text,
        VideoUploadTask(
            reference = reference,
            session = session,
            chatRef = chatRef,
            requestId = requestId,
            context = context,
            posterObj = posterObj,
            meta = meta
        )
    )
    // A null return means the video upload did not start, so the HUD is closed here.
    if (startedTask == null) {
        session.dismiss()
    }
}

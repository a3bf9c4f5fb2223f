/*
 * Receives the result of a video cover upload and deletes the local cover file whichever way the
 * upload ends. The follow-up is posted to MessageUtils.handler. A failure closes the HUD and may
 * show a toast. A success passes the poster string on, unless the activity is gone or a newer
 * request has replaced this one.
 */
package com.rendavel.chat.message.utils

import android.app.Activity
import android.content.Context

import cn.weldalor.im.picture.PictureMessageTask

import com.rendavel.chat.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import java.io.File
import java.lang.ref.WeakReference

class CoverUploadListener(
    private val file: File,
    private val reference: WeakReference<Activity>,
    private val requestId: Long,
    private val session: MessageUtils.HudSession,
    private val function: (posterObj: String?) -> Unit,
    private val context: Context,
) : PictureMessageTask.OnUploadPicture {
    override fun onFailed(error: String) {
        // The cover file is removed on both outcomes, before the handler runs.
        file.delete()
        MessageUtils.handler.post {
            showCoverUploadError(session, reference, error, context)
        }
    }

    override fun onSuccess(posterObj: String) {
        file.delete()
        MessageUtils.handler.post {
            continueAfterCoverUpload(
                reference = reference,
                requestId = requestId,
                session = session,
                function = function,
                posterObj = posterObj
            )
        }
    }

    companion object {
        private fun showCoverUploadError(
            session: MessageUtils.HudSession,
            reference: WeakReference<Activity>,
            error: String?,
            context: Context
        ) {
            session.dismiss()
            if (MessageUtils.isActivityValid(reference.get())) {
                RendavelToastUtils.showToast(
                    if (error.isNullOrEmpty()) context.getString(R.string.upload_failed) else error
                )
            }
        }

        private fun continueAfterCoverUpload(
            reference: WeakReference<Activity>,
            requestId: Long,
            session: MessageUtils.HudSession,
            function: (posterObj: String?) -> Unit,
            posterObj: String?
        ) {
            // Stale check: if currentId has moved on, say from 5 to 6, the result is dropped and
            // the HUD closed. Otherwise the HUD stays open for the continuation.
            if (!MessageUtils.isActivityValid(reference.get()) || MessageUtils.currentId != requestId) {
                session.dismiss()
                return
            }
            function(posterObj)
        }
    }
}

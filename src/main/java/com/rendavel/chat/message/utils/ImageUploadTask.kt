/*
 * Follows a large-file upload in a progress HUD, then passes the resulting URL to a continuation.
 * Each callback only posts work to MessageUtils.handler, and the companion functions do that work,
 * each checking first that the activity is still valid. Success and failure both close the HUD.
 * Progress and compress callbacks only rewrite its message.
 */
package com.rendavel.chat.message.utils

import android.app.Activity
import android.content.Context

import com.rendavel.chat.R
import com.obvalia.network.largefileupload.UploadResult
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import java.lang.ref.WeakReference

class ImageUploadTask(
    private val reference: WeakReference<Activity>,
    private val session: MessageUtils.HudSession,
    private val requestId: Long,
    private val context: Context,
    private val function: (posterUrl: String?) -> Unit,
) : RendavelLargeFileUploader.OnVideoUploadListener() {
    /**
     * Progress arrives as current and total counts; MessageUtils.progressMessage turns them into
     * the HUD text.
     */
    override fun onProgress(current: Int, total: Int) {
        MessageUtils.handler.post {
            updateProgress(reference, session, current, total)
        }
    }

    override fun onSuccess(result: UploadResult?) {
        MessageUtils.handler.post {
            handleUploadSuccess(
                session = session,
                reference = reference,
                requestId = requestId,
                result = result,
                context = context,
                function = function
            )
        }
    }

    override fun onFailure(e: Exception) {
        MessageUtils.handler.post {
            showUploadError(session, reference, context, e)
        }
    }

    override fun onVideoCompressProgress(progress: Float) {
        MessageUtils.handler.post {
            updateCompressProgress(reference, session, progress)
        }
    }

    companion object {
        private fun showUploadError(
            session: MessageUtils.HudSession,
            reference: WeakReference<Activity>,
            context: Context,
            error: Exception
        ) {
            // The HUD is always closed on failure; the error is shown only while the activity is
            // valid.
            session.dismiss()
            val activity = reference.get()
            if (MessageUtils.isActivityValid(activity)) {
                MessageUtils.showError(context, error)
            }
        }

        private fun updateProgress(
            reference: WeakReference<Activity>,
            session: MessageUtils.HudSession,
            current: Int,
            total: Int
        ) {
            val activity = reference.get()
            if (MessageUtils.isActivityValid(activity)) {
                // The !! relies on isActivityValid having rejected a null activity.
                session.setMessage(MessageUtils.progressMessage(activity!!, current, total))
            }
        }

        private fun handleUploadSuccess(
            session: MessageUtils.HudSession,
            reference: WeakReference<Activity>,
            requestId: Long,
            result: UploadResult?,
            context: Context,
            function: (posterUrl: String?) -> Unit
        ) {
            // The HUD is closed before the validity and request checks, so it goes away even when
            // the result is dropped.
            session.dismiss()

            val activity = reference.get()
            // A result from an older request is ignored silently: with requestId 3 and currentId
            // already 4, function is never called.
            if (!MessageUtils.isActivityValid(activity) || MessageUtils.currentId != requestId) {
                return
            }

            val url = result?.url
            // A missing result or an empty URL counts as a failure and shows the generic toast
            // instead of calling function.
            if (url.isNullOrEmpty()) {
                RendavelToastUtils.showToast(context.getString(R.string.upload_failed))
                return
            }
            function(url)
        }

        private fun updateCompressProgress(
            reference: WeakReference<Activity>,
            session: MessageUtils.HudSession,
            progress: Float
        ) {
            val activity = reference.get()
            if (MessageUtils.isActivityValid(activity)) {
                session.setMessage(MessageUtils.compressMessage(activity!!, progress))
            }
        }
    }
}

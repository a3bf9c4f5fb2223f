/*
 * Follows the video upload and, on success, sends the uploaded video to the chat as a message. As
 * in the other upload listeners, each callback posts to MessageUtils.handler and the companion
 * functions do the work, updating the HUD message while the upload runs. A success needs three
 * things to hold: the activity is still valid, the weakly held chat is still there, and the
 * request id is still current. The message is then built from the upload URL, the optional cover
 * JSON and the local metadata.
 */
package com.rendavel.chat.message.utils

import android.app.Activity
import android.content.Context
import android.net.Uri

import cn.weldalor.im.chat.Chat
import cn.weldalor.im.video.VideoMessageContent

import com.rendavel.chat.R
import com.obvalia.network.largefileupload.UploadResult
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

class VideoUploadTask(
    private val reference: WeakReference<Activity>,
    private val session: MessageUtils.HudSession,
    private val chatRef: WeakReference<Chat>,
    private val requestId: Long,
    private val context: Context,
    private val posterObj: String?,
    private val meta: MessageUtils.VideoLocalMeta,
) : RendavelLargeFileUploader.OnVideoUploadListener() {
    /**
     * Progress and compress callbacks only change the HUD text; they never close the HUD.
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
                chatRef = chatRef,
                reference = reference,
                requestId = requestId,
                result = result,
                context = context,
                posterObj = posterObj,
                meta = meta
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
            // Failure always closes the HUD; the error is shown only while the activity is valid.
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
                session.setMessage(MessageUtils.progressMessage(activity!!, current, total))
            }
        }

        private fun handleUploadSuccess(
            session: MessageUtils.HudSession,
            chatRef: WeakReference<Chat>,
            reference: WeakReference<Activity>,
            requestId: Long,
            result: UploadResult?,
            context: Context,
            posterObj: String?,
            meta: MessageUtils.VideoLocalMeta
        ) {
            session.dismiss()
            val chat = chatRef.get()
            // If any check fails, the result is dropped silently after the HUD has closed: the
            // activity is gone, the chat was collected, or currentId no longer equals requestId.
            if (!MessageUtils.isActivityValid(reference.get()) || chat == null || MessageUtils.currentId != requestId) {
                return
            }
            val url = result?.url
            if (url.isNullOrEmpty()) {
                RendavelToastUtils.showToast(context.getString(R.string.upload_failed))
                return
            }
            val videoMessageContent = VideoMessageContent().apply {
                // The cover JSON is optional; if the string is malformed it is ignored and the
                // video is sent without cover data.
                if (!posterObj.isNullOrEmpty()) {
                    try {
                        parsePoster(JSONObject(posterObj))
                    } catch (_: JSONException) {
                    }
                }
                size = meta.size
                sizeFormat = meta.sizeFormat
                // Uses the last path segment of the URL, for example clip42.mp4 from a URL ending
                // in /v/clip42.mp4, and video.mp4 when there is none.
                filename = Uri.parse(url).lastPathSegment.orEmpty().ifEmpty { "video.mp4" }
                mimetype = "video/mp4"
                this.url = url
                // Local dimensions are used when positive; a width of 0 falls back to the
                // content's originWidth as it stands after parsePoster.
                width = meta.width.takeIf { it > 0 } ?: originWidth
                height = meta.height.takeIf { it > 0 } ?: originHeight
                duration = meta.duration
            }
            // The content is turned into JSON text before it is handed to the chat.
            chat.sendVideo(videoMessageContent.toJson().toString(), 1)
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

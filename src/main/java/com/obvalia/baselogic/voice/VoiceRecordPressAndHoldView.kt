package com.obvalia.baselogic.voice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.obvalia.utils.storage.AppStoragePaths
import com.rendavel.device.Microphone

/**
 * Records a voice while the talk button it watches is held: moving the finger up off the button
 * asks to cancel, releasing sends. Recording starts only once the permission check says so; the
 * view itself shows over the chat while recording, when its tip is on.
 */
class VoiceRecordPressAndHoldView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs),
    View.OnTouchListener {
    enum class Status {
        kIdle,
        kRecording,
        kRecordWaitCancel,
        kRecordSucc
    }

    fun interface OnStatusChangeListener {
        fun onStatusChange(status: Status?)
    }

    /** Where the last recording is. */
    var recordPath = ""
        private set

    /** How many whole seconds the last recording lasts. */
    var durationSecs = 0
        private set

    private var permissionDialog: ((callback: (needRequest: Boolean, reason: String) -> Unit) -> Unit)? = null
    private var showTip = true
    private var listener: OnStatusChangeListener? = null
    private var recorder: Microphone? = null
    private var startedAt = 0L
    private var status = Status.kIdle

    init {
        visibility = GONE
    }

    /**
     * [block] decides whether recording may start: its callback says go ahead (false), or to ask for
     * the microphone now (true, with the reason).
     */
    fun setShowPermissionDialog(block: (callback: (needRequest: Boolean, reason: String) -> Unit) -> Unit) {
        permissionDialog = block
    }

    fun setShowTip(show: Boolean) {
        showTip = show
    }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener) {
        this.listener = listener
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> permissionDialog?.invoke { needRequest, _ ->
                if (needRequest) {
                    generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
                        ?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.RECORD_AUDIO), 0) }
                } else {
                    start()
                }
            } ?: start()
            MotionEvent.ACTION_MOVE -> if (status != Status.kIdle) {
                setStatus(if (event.y < 0) Status.kRecordWaitCancel else Status.kRecording)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (status != Status.kIdle) {
                stop(status == Status.kRecording && event.actionMasked == MotionEvent.ACTION_UP)
            }
        }
        return true
    }

    private fun start() {
        recordPath = AppStoragePaths.getTempDir() + "record_" + System.currentTimeMillis() + ".amr"
        recorder = Microphone(recordPath)
        startedAt = System.currentTimeMillis()
        setStatus(Status.kRecording)
    }

    /** A recording under a second is dropped. */
    private fun stop(send: Boolean) {
        recorder?.runCatching { stop() }
        recorder = null
        durationSecs = ((System.currentTimeMillis() - startedAt) / 1000).toInt()
        setStatus(if (send && durationSecs >= 1) Status.kRecordSucc else Status.kIdle)
        status = Status.kIdle
    }

    private fun setStatus(status: Status) {
        if (this.status == status) {
            return
        }
        this.status = status
        visibility = if (showTip && (status == Status.kRecording || status == Status.kRecordWaitCancel)) VISIBLE else GONE
        listener?.onStatusChange(status)
    }
}

/*
 * Stand-in for the camera helper, a device this build does not have: its preview is a black view,
 * and it records nothing.
 */
package com.obvalia.compose.utils.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.lifecycle.LifecycleOwner
import java.io.File

/**
 * Shows what the camera sees in [previewView] while previewing; a video goes to [onVideo], a photo
 * to [onPhoto].
 */
class VideoRecorderHelper(
    context: Context,
    owner: LifecycleOwner,
    private val onVideo: ((File) -> Unit)?,
    private val onPhoto: ((Bitmap) -> Unit)?,
    private val withAudio: Boolean,
) {
    val previewView: View = View(context).apply { setBackgroundColor(Color.BLACK) }

    var isPreviewing = false
        private set

    fun startPreview() {
        isPreviewing = true
    }
}

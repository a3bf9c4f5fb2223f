package com.obvalia.baselogic.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File

/**
 * Picks pictures or videos on the device, through the system's picker or camera, and hands them
 * back as files of the app.
 */
object LocalPictureSelectUtils {
    class Builder {
        var imageOnly = true
        var maxCount = 1
        var mediaType = 0
        var useCamera = false
        var requestCode = 0
        var permissionTip = ""

        fun setImageOnly(imageOnly: Boolean) = apply { this.imageOnly = imageOnly }

        fun setMaxCount(maxCount: Int) = apply { this.maxCount = maxCount }

        fun setMediaType(mediaType: Int) = apply { this.mediaType = mediaType }

        fun setUseCamera(useCamera: Boolean) = apply { this.useCamera = useCamera }

        fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

        fun setPermissionTip(permissionTip: String) = apply { this.permissionTip = permissionTip }
    }

    private var pending = false

    /** How many the pending selection asked for; more that are picked are left out. */
    private var maxCount = 1

    /**
     * Opens the camera, or the picker for pictures (or videos, when not [Builder.imageOnly]), up to
     * [Builder.maxCount]; the answer comes to the activity's result for [Builder.requestCode].
     * Without the camera's permission, the camera is asked for it and nothing is started.
     */
    fun select(activity: Activity, builder: Builder) {
        if (builder.useCamera && !PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 0)
            return
        }
        val intent = if (builder.useCamera) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType(if (builder.imageOnly) "image/*" else "video/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.maxCount > 1)
        }
        pending = true
        maxCount = builder.maxCount
        activity.startActivityForResult(intent, builder.requestCode)
    }

    fun hasPendingSelection(): Boolean = pending

    fun release() {
        pending = false
    }

    /** The files of the chosen pictures. */
    fun handleImageResult(activity: Activity, data: Intent?, callback: (List<String>) -> Unit) {
        callback(handlePictures(activity, data).map { it.path })
    }

    /** The chosen pictures or videos, with their types. */
    fun handlePictureResult(activity: Activity, data: Intent?, callback: (List<Picture>) -> Unit) {
        callback(handlePictures(activity, data))
    }

    private fun handlePictures(activity: Activity, data: Intent?): List<Picture> {
        pending = false
        val photo = data?.extras?.get("data") as? Bitmap
        if (photo != null) {
            val file = File(AppStoragePaths.getTempDir() + System.currentTimeMillis() + ".jpg")
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return listOf(Picture(file.path, "image/jpeg"))
        }
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data?.data)
        return uris.take(maxCount).mapIndexedNotNull { index, uri -> copy(activity, uri, index) }
    }

    /** A file of the device is taken as it is; other content is copied into the app. */
    private fun copy(activity: Activity, uri: Uri, index: Int): Picture? {
        if (uri.scheme == "file") {
            return Picture(uri.path ?: return null, null)
        }
        val file = File(AppStoragePaths.getTempDir() + System.currentTimeMillis() + "_" + index)
        val input = activity.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return Picture(file.path, runCatching { activity.contentResolver.getType(uri) }.getOrNull())
    }
}

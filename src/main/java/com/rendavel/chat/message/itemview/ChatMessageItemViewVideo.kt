/*
 * Shows a short-video message as a sized cover image with an optional duration label and gradient,
 * on the left or right side. initViews looks up both sides' views and gives each gradient view its
 * own drawable. bindLeft and bindRight pass one side's views to bindVideo, which parses the
 * content, loads the cover, sizes the container from the thumbnail dimensions and sets a click
 * that opens the player route.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.weldalor.im.video.VideoMessageContent
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.utils.AndroidPlatformUtil

/**
 * 聊天消息项视图 - 短视频
 *
 * 短视频消息视图：包含封面、渐变层、遮罩和时长
 */
class ChatMessageItemViewVideo(
    context: Context,
    type: Type,
    messageItem: MessageItem
) : ChatMessageItemView(context, type, messageItem) {

    /**
     * These lateinit fields must be set in initViews before setListeners or bindVideo reads them.
     */
    private lateinit var flLeftVideoContainer: FrameLayout
    private lateinit var ivLeftVideoCover: ImageView
    private lateinit var vLeftVideoGradient: View
    private lateinit var ivLeftVideoMask: ImageView
    private lateinit var tvLeftVideoDuration: TextView

    private lateinit var flRightVideoContainer: FrameLayout
    private lateinit var ivRightVideoCover: ImageView
    private lateinit var vRightVideoGradient: View
    private lateinit var ivRightVideoMask: ImageView
    private lateinit var tvRightVideoDuration: TextView

    override fun setListeners() {
        super.setListeners()
        flLeftVideoContainer.setOnLongClickListener(this)
        flRightVideoContainer.setOnLongClickListener(this)
    }

    override fun bindLeft(messageItem: MessageItem) {
        super.bindLeft(messageItem)
        bindVideo(
            flLeftVideoContainer,
            ivLeftVideoCover,
            vLeftVideoGradient,
            ivLeftVideoMask,
            tvLeftVideoDuration,
            messageItem
        )
    }

    override fun bindRight(messageItem: MessageItem) {
        super.bindRight(messageItem)
        bindVideo(
            flRightVideoContainer,
            ivRightVideoCover,
            vRightVideoGradient,
            ivRightVideoMask,
            tvRightVideoDuration,
            messageItem
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.B
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        flLeftVideoContainer = rootView.findViewById(R.id.u)
        ivLeftVideoCover = rootView.findViewById(R.id.h0)
        vLeftVideoGradient = rootView.findViewById(R.id.O2)
        ivLeftVideoMask = rootView.findViewById(R.id.i0)
        tvLeftVideoDuration = rootView.findViewById(R.id.h2)

        flRightVideoContainer = rootView.findViewById(R.id.w)
        ivRightVideoCover = rootView.findViewById(R.id.A0)
        vRightVideoGradient = rootView.findViewById(R.id.P2)
        ivRightVideoMask = rootView.findViewById(R.id.B0)
        tvRightVideoDuration = rootView.findViewById(R.id.H2)

        // Each call builds a new drawable, so the two gradient views never share one instance.
        vLeftVideoGradient.background = createGradientDrawable()
        vRightVideoGradient.background = createGradientDrawable()
    }

    private fun bindVideo(
        container: FrameLayout,
        cover: ImageView,
        gradient: View,
        playMask: ImageView,
        duration: TextView,
        messageItem: MessageItem
    ) {
        val item = messageItem.message
        val content = VideoMessageContent().fromJsonString(item.getContent())

        val coverUrl = content.getThumbUrl()
        // With no thumbnail URL the cover is also given a null drawable, so it does not keep an
        // image from an earlier bind.
        if (coverUrl.isNotEmpty()) {
            ImageLoadUtil.imageLoader().displayImage(coverUrl, cover)
        } else {
            ImageLoadUtil.imageLoader().displayImage("", cover)
            cover.setImageDrawable(null)
        }

        // kInCall hides the play mask and uses a 133 dp target width. Every other type shows the
        // mask and uses 160 dp, converted to pixels with the app context.
        playMask.visibility = if (type == Type.kInCall) View.GONE else View.VISIBLE

        val targetWidth = if (type == Type.kInCall) {
            AndroidPlatformUtil.dpToPx(133, BaseApp.getContext())
        } else {
            AndroidPlatformUtil.dpToPx(160, BaseApp.getContext())
        }

        // The thumbnail's width and height and the pixel target go to computeBubbleSize, and the
        // resulting pair is applied to the container, not to the cover view.
        val imageSize = computeBubbleSize(content.getThumbWidth(), content.getThumbHeight(), targetWidth)
        setViewSize(container, imageSize.first, imageSize.second)

        val durationSeconds = content.duration
        // A duration of zero or less hides both the label and the gradient behind it, while a
        // positive duration shows both with the formatted text.
        if (durationSeconds > 0) {
            duration.text = formatDuration(durationSeconds)
            duration.visibility = View.VISIBLE
            gradient.visibility = View.VISIBLE
        } else {
            duration.text = ""
            duration.visibility = View.GONE
            gradient.visibility = View.GONE
        }

        // The url is read when the container is tapped: an empty url makes the tap do nothing,
        // otherwise the player route opens with it as video_path.
        container.setOnClickListener {
            val videoPath = content.url
            if (videoPath.isNotEmpty()) {
                ARouter.getInstance().build("/media/video/play")
                    .withString("video_path", videoPath)
                    .navigation(context)
            }
        }
    }

    private fun createGradientDrawable(): GradientDrawable {
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                0x00000000,
                0x0A000000,
                0x29000000,
                0x61000000
            )
        )
        // The constructor spaces the four colors evenly. From API 29, where setColors with offsets
        // exists, they are moved to positions 0, 0.3, 0.65 and 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            gradient.setColors(
                intArrayOf(
                    0x00000000,
                    0x0A000000,
                    0x29000000,
                    0x61000000
                ),
                floatArrayOf(0f, 0.3f, 0.65f, 1f)
            )
        }
        return gradient
    }

    /**
     * With no layout params yet, new MarginLayoutParams are created. Otherwise the existing ones
     * are changed and assigned back, which makes the view request a new layout.
     */
    private fun setViewSize(view: View, width: Int, height: Int) {
        val params = view.layoutParams
        if (params == null) {
            view.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        } else {
            params.width = width
            params.height = height
            view.layoutParams = params
        }
    }

    companion object {
        /**
         * Both companion functions only forward to mediaBubbleSize and formatMediaDuration, so
         * sizing and text format come from those.
         */
        fun computeBubbleSize(
            width: Int,
            height: Int,
            maxSize: Int
        ): Pair<Int, Int> {
            return mediaBubbleSize(width, height, maxSize)
        }

        fun formatDuration(seconds: Int): String {
            return formatMediaDuration(seconds)
        }
    }
}

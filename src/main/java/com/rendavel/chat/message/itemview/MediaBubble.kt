package com.rendavel.chat.message.itemview

/**
 * The size of a media bubble: the picture scaled to fit [maxSize] on its longer side, a square of
 * [maxSize] when its size is unknown.
 */
fun mediaBubbleSize(width: Int, height: Int, maxSize: Int): Pair<Int, Int> {
    if (width <= 0 || height <= 0) {
        return Pair(maxSize, maxSize)
    }
    return if (width >= height) Pair(maxSize, maxSize * height / width) else Pair(maxSize * width / height, maxSize)
}

/** A duration as minutes and seconds, as 1:05. */
fun formatMediaDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

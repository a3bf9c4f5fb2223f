package com.obvalia.talk.baseservice.picture

/**
 * How pictures are shown full screen.
 */
class ShowBigPictureOption

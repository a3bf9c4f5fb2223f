package com.obvalia.talk.baseservice.service

/**
 * Where a picture picked on the device is stored.
 */
class PicturePath

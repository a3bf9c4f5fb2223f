package com.obvalia.talk.baseservice.service

/**
 * A picture at full size.
 */
class LargeImage

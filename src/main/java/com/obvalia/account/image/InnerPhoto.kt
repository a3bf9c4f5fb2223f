package com.obvalia.account.image

/**
 * A photo in a member's own album.
 */
class InnerPhoto

package com.obvalia.network.largefileupload

/**
 * Where an uploaded file can be fetched.
 */
class UploadResult(val url: String?)

package com.rendavel.web.callback

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Sees every HTTP request a web screen makes and gives its response.
 */
interface WebHttpInterceptor {
    @Throws(IOException::class)
    fun intercept(chain: Interceptor.Chain): Response
}

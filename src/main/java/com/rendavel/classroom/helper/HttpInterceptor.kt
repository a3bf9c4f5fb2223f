package com.rendavel.classroom.helper

import com.obvalia.account.AccountImpl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * What the classroom does to the requests its page and engines send: each carries the signed-in
 * account's id (`X-User-Id`), as the app's own requests do.
 */
class HttpInterceptor private constructor() {
    @Throws(IOException::class)
    fun intercept(chain: Interceptor.Chain): Response {
        val account = AccountImpl.instance()
        val request = chain.request()
        if (account.isGuest || request.header("X-User-Id") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("X-User-Id", account.getUserId().toString()).build())
    }

    companion object {
        private val instance = HttpInterceptor()

        @JvmStatic
        fun getInstance(): HttpInterceptor = instance
    }
}

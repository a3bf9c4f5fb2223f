/*
 * A WebView that turns JavaScript on and exposes a WebBridge to the page, passes progress, title
 * and link events to an OnWebPageLoadListener, and passes the page's navClose and navBack bridge
 * calls to an OnNaClickListener. When an interceptor is set, the page's GET requests over http(s)
 * are fetched again through OkHttp with that interceptor in the chain, and the WebView is answered
 * from that response. A file input starts a chooser from the activity found by unwrapping the
 * view's context. The pending callback waits in fileCallback until onActivityResult or release
 * answers it.
 */
package com.obvalia.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import com.rendavel.web.callback.WebHttpInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import com.rendavel.web.callback.OnNaClickListener
import com.rendavel.web.callback.OnWebPageLoadListener
import org.json.JSONObject

/**
 * The app's web view for courseware pages: JavaScript on, a [WebBridge] the page reaches as
 * `rendavelNative`, the page's "navClose"/"navBack" calls handed to the [OnNaClickListener], and
 * file choosing through the hosting activity (its result comes back through [onActivityResult]).
 */
class RendaVelWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {
    /**
     * Built with this view so its scripts run here; init adds it under JS_NAME.
     */
    private val bridge = WebBridge(this)
    private var pageLoadListener: OnWebPageLoadListener? = null
    private var httpInterceptor: WebHttpInterceptor? = null
    private var naClickListener: OnNaClickListener? = null
    /**
     * At most one pending chooser callback. It is answered before being dropped, except when the
     * chooser cannot start and false tells the WebView it was not taken.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(bridge, JS_NAME)
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                pageLoadListener?.onProgressChanged(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                pageLoadListener?.onReceivedTitle(title)
            }

            override fun onShowFileChooser(
                view: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?,
            ): Boolean = showFileChooser(callback, params)
        }
        webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the URL itself; the listener is only told.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                pageLoadListener?.onOpenUrl(request?.url?.toString())
                return false
            }

            // Called for every resource; null lets the WebView fetch it as usual.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? =
                httpInterceptor?.let { fetch(request, it) }
        }
        // Both handlers answer with an empty JSON object, so a page that passed a callback id
        // hears back.
        bridge.register("navClose") { _, reply ->
            naClickListener?.onNavClose()
            reply.answer(JSONObject())
        }
        bridge.register("navBack") { _, reply ->
            naClickListener?.onNavBack()
            reply.answer(JSONObject())
        }
    }

    fun getWebBridge(): WebBridge = bridge

    fun setOnWebPageLoadListener(listener: OnWebPageLoadListener?) {
        pageLoadListener = listener
    }

    fun setOnNaClickListener(listener: OnNaClickListener?) {
        naClickListener = listener
    }

    /** Has the page's own GET requests over http(s) go through [interceptor]. */
    fun setWebHttpInterceptor(interceptor: WebHttpInterceptor?) {
        httpInterceptor = interceptor
    }

    /** The page's request fetched through the interceptor; null (the web view fetches it) for others. */
    private fun fetch(request: WebResourceRequest, interceptor: WebHttpInterceptor): WebResourceResponse? {
        // Only GET with a scheme starting with "http" is fetched here, because a
        // WebResourceRequest carries no request body.
        if (request.method != "GET" || request.url.scheme?.startsWith("http") != true) {
            return null
        }
        // A new client for each request, with the page's interceptor added as an application
        // interceptor.
        val client = OkHttpClient.Builder().addInterceptor { interceptor.intercept(it) }.build()
        val builder = Request.Builder().url(request.url.toString())
        request.requestHeaders.forEach { (name, value) -> builder.header(name, value) }
        // A blocking call, made on the thread the WebView uses for shouldInterceptRequest.
        val response = client.newCall(builder.build()).execute()
        val body = response.body ?: return null
        val type = body.contentType()
        // The MIME type drops parameters and the charset goes separately, e.g. "text/html;
        // charset=utf-8" gives "text/html" and "UTF-8". WebResourceResponse rejects an empty
        // reason phrase, hence "OK".
        return WebResourceResponse(type?.let { "${it.type}/${it.subtype}" }, type?.charset()?.name(), response.code,
            response.message.ifEmpty { "OK" }, response.headers.toMap(), body.byteStream())
    }

    /** Gives the pending file chooser the files picked; other results are not this view's. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return
        }
        val callback = fileCallback ?: return
        fileCallback = null
        // A multi-select result comes in clipData; a single pick comes in data; neither gives
        // null.
        val uris: Array<Uri>? = data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
            ?: data?.data?.let { arrayOf(it) }
        // A cancelled result still answers, with null, which the WebView takes as no file chosen.
        callback.onReceiveValue(if (resultCode == Activity.RESULT_OK) uris else null)
    }

    /** Takes the bridge and the page down; the view is no use afterwards. */
    fun release() {
        // The bridge is released first, so its scripts stop before the page is torn down;
        // destroy() comes last.
        bridge.release()
        removeJavascriptInterface(JS_NAME)
        pageLoadListener = null
        naClickListener = null
        fileCallback?.onReceiveValue(null)
        fileCallback = null
        stopLoading()
        destroy()
    }

    private fun showFileChooser(
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?,
    ): Boolean {
        var host = context
        // Follows wrapper contexts inward until an Activity or a non-wrapper is reached.
        while (host !is Activity && host is ContextWrapper) {
            host = host.baseContext
        }
        // Returning false tells the WebView that no chooser was shown.
        if (host !is Activity || callback == null || params == null) {
            return false
        }
        // A chooser still open is answered with null before the new one takes its place.
        fileCallback?.onReceiveValue(null)
        fileCallback = callback
        return try {
            host.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST)
            true
        } catch (e: ActivityNotFoundException) {
            fileCallback = null
            false
        }
    }

    private companion object {
        const val JS_NAME = "rendavelNative"
        /**
         * Marks this view's chooser result in onActivityResult.
         */
        const val FILE_CHOOSER_REQUEST = 0x5a17
    }
}

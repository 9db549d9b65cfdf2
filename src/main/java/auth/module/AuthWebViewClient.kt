/*
 * Bridges a WebView's navigation and error events to an AuthCallback. Page loads pass through to
 * the WebView, except custom-scheme redirects, which are URL-decoded, split into a protocol part
 * and a query part, and handed to the callback instead of being loaded. Each load error and SSL
 * error is logged, sent to ExceptionLogger with a Key/Value map, and reported through the
 * callback. The client keeps no state of its own beyond the callback it was built with.
 */
package auth.module

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.logging.ExceptionLogger
import com.google.gson.Gson
import java.net.URLDecoder
import timber.log.Timber

class AuthWebViewClient(private val callback: AuthCallback) : WebViewClient() {

    private fun isAuthUrl(url: String): Boolean {
        // Any URL beginning with the custom scheme passes, with or without a following "?".
        return url.startsWith("trueid://?") || url.startsWith("trueid://")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Timber.i("(AuthModule) raw : $url")
        if (url != null && isAuthUrl(url)) {
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            val protocol = decodedUrl.substringBefore("{")
            val query = decodedUrl.substringAfter("?")
            callback.onRedirect(protocol, query)
            // Returning true stops the WebView from loading the custom-scheme URL itself.
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The callback runs before the base-class handling.
        callback.onPageStarted2(url)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        callback.onPageFinished2(url)
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing error falls back to the code 9999 and an empty description.
            val errorCode = error?.errorCode?:9999
            val description = error?.description?.toString() ?: ""
            Timber.e("(AuthModule) onReceivedError : ($errorCode) $description")
            callback.onError(errorCode, description)

            val map = mapOf("Key" to "onReceivedError", "Value" to "($errorCode) $description")
            ExceptionLogger.logHandledException(Exception("AuthModule(BaseAuthWebViewClient)"), map)
        } else {
            val errorCode = 9999
            // The error is serialized as JSON instead of being read through its getters.
            val errorJson = Gson().toJson(error)
            Timber.e("(AuthModule) onReceivedError : $errorJson")
            callback.onError(errorCode, errorJson)

            val map = mapOf("Key" to "onReceivedError", "Value" to "($errorCode) $errorJson")
            ExceptionLogger.logHandledException(Exception("AuthModule(BaseAuthWebViewClient)"), map)
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Timber.e("(AuthModule) onReceivedSslError : ${Gson().toJson(error)}")
        val errorCode = 9999
        val errorPrimary = error?.primaryError?:9999

        val map = mapOf("Key" to "onReceivedSslError", "Value" to "($errorCode) $errorPrimary")
        ExceptionLogger.logHandledException(Exception("AuthModule(BaseAuthWebViewClient)"), map)

        // A non-null error goes wholly to the callback and skips super. A null error is reported
        // as 9999, and super's default behaviour then cancels the load.
        error?.let {
            callback.onSslError(handler, error)
        }?: let {
            callback.onError(errorPrimary, errorPrimary.toString())
            super.onReceivedSslError(view, handler, error)
        }
    }

    interface AuthCallback {
        fun onRedirect(protocol: String, queryString: String)
        fun onPageStarted2(url: String?)
        fun onPageFinished2(url: String?)
        fun onError(errorCode: Int, errorMessage: String)
        fun onSslError(handler: SslErrorHandler?, error: SslError?)
    }

    companion object {
    }
}

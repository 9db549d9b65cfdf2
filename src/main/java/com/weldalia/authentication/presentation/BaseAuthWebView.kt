package com.weldalia.authentication.presentation

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import auth.module.AuthWebViewClient
import viewbinding.ActivityBaseWebViewBinding

/**
 * The web-view screen that AuthWebViewActivity and MappingWebViewActivity extend. It shows
 * activity_base_web_view, drives the WebView through AuthWebViewClient and turns its callbacks into
 * the hooks below; the back and close buttons, like the system back, cancel the screen.
 */
abstract class BaseAuthWebView : AppCompatActivity() {

    protected val activityBaseWebViewBinding: ActivityBaseWebViewBinding by lazy {
        ActivityBaseWebViewBinding.inflate(layoutInflater)
    }

    /**
     * The page last started or finished in the WebView; empty before the first page.
     */
    var currentUrl: String = ""
        private set

    private val screenName: String
        get() = javaClass.simpleName

    private val authCallback = object : AuthWebViewClient.AuthCallback {
        override fun onRedirect(protocol: String, queryString: String) {
            onNextFunction(protocol, queryString, NextFunction.from(protocol))
        }

        override fun onPageStarted2(url: String?) {
            currentUrl = url.orEmpty()
            activityBaseWebViewBinding.webViewProgressbar.visibility = View.VISIBLE
            trackEvent(currentUrl, screenName, "page_started")
        }

        override fun onPageFinished2(url: String?) {
            currentUrl = url.orEmpty()
            onPageFinished(url)
            trackEvent(currentUrl, screenName, "page_finished")
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            onWebViewError(errorCode, errorMessage)
            trackEvent(currentUrl, screenName, "page_error")
        }

        override fun onSslError(handler: SslErrorHandler?, error: SslError?) {
            onWebViewSslError(handler, error)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityBaseWebViewBinding.root)
        trackScreen(screenName)
        with(activityBaseWebViewBinding) {
            btnBack.setOnClickListener { cancel("back_button") }
            btnClose.setOnClickListener { cancel("close_button") }
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = AuthWebViewClient(authCallback)
            configureWebView(webView)
        }
    }

    override fun onBackPressed() {
        cancel("back_pressed")
    }

    private fun cancel(button: String) {
        trackEvent(currentUrl, screenName, button)
        trackEventResult("${screenName}_Cancel", false)
        onCancel()
        finish()
    }

    /** Sets up the WebView and requests the first page. */
    protected abstract fun configureWebView(webView: WebView)

    /** The user left the screen; the screen finishes after this returns. */
    protected abstract fun onCancel()

    /** A `trueid://` redirect; [next] is null when the redirect names no known function. */
    protected abstract fun onNextFunction(protocol: String, queryString: String, next: NextFunction?)

    protected abstract fun onPageFinished(url: String?)

    protected abstract fun onWebViewError(errorCode: Int, errorMessage: String)

    protected abstract fun onWebViewSslError(handler: SslErrorHandler?, error: SslError?)

    /** A web-view state: page started, finished or failed, or a button pressed. */
    protected abstract fun trackEvent(url: String, screen: String, event: String)

    protected abstract fun trackScreen(screen: String)

    protected abstract fun trackEventResult(event: String, isSuccess: Boolean)
}

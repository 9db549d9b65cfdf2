/*
 * Hosts the authentication web page and returns its outcome to a caller-supplied listener.
 * launch() stores the listener and an optional social login service in companion state, then
 * starts the activity with the chosen OpenFunction and auto-login flag as extras.
 * configureWebView() subscribes to the AuthViewModel's LiveData, asks it to load settings and open
 * the screen, and registers a JavaScript bridge whose callbacks feed scripts, button commands,
 * tracking and social auth back into this activity. Query strings from onNextFunction go to the
 * view model, and its profile, error or login-code results notify the listener and close the
 * screen.
 */
package com.weldalia.authentication.presentation.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import app.di.ActivityViewModelStoreProvider
import app.di.DataModule
import app.di.FeatureFactory
import app.di.ViewModelFactoryProducer
import app.logging.ExceptionLogger
import auth.ConfigsModelRepository
import auth.viewmodel.AuthViewModel
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ButtonCommandModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthRegisterActionListener
import com.weldalia.authentication.presentation.BaseAuthWebView
import com.weldalia.authentication.presentation.NextFunction
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.presentation.SilentLoginEventListener
import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.SocialLoginService
import com.weldalia.authentication.social.model.SocialAuthParams
import timber.log.Timber

class AuthWebViewActivity : BaseAuthWebView() {

    /**
     * Shared by every instance and set by launch(), so a second launch replaces the listener and
     * service seen by any instance still open.
     */
    companion object {
        private var actionListener: AuthActionListener? = null
        private var socialLoginService: SocialLoginService? = null

        // Set through requestFinish(); the activity closes itself on its next resume
        private var finishOnResume: Boolean = false

        fun launch(
            context: Context?,
            openFunction: OpenFunction,
            authActionListener: AuthActionListener,
            socialLoginService: SocialLoginService? = null,
            autoLogin: Boolean = true
        ) {
            // A null context does nothing, and the previous listener and service stay in place.
            context?.let {
                actionListener = authActionListener
                this.socialLoginService = socialLoginService
                Intent(it, AuthWebViewActivity::class.java).apply {
                    // The key must match the one read in configureWebView, where the value is cast
                    // back from getSerializableExtra; a mismatch leaves openFunction null and no
                    // screen is requested.
                    putExtra("key_auth_function", openFunction)
                    putExtra("key_auto_login", autoLogin)
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    it.startActivity(this)
                }
            }
        }

        /**
         * Only sets the flag: an instance already in the foreground stays open until it is next
         * resumed, and whichever instance resumes next consumes the flag.
         */
        fun requestFinish() {
            finishOnResume = true
        }
    }

    /**
     * Scoped to this activity's ViewModelStore, so it survives configuration changes; the factory
     * lambda runs only when no instance is stored yet.
     */
    private val viewModel: AuthViewModel by ViewModelLazy(
        AuthViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProducer { FeatureFactory.createAuthViewModel() }
    )

    private val configsRepository: ConfigsModelRepository by lazy {
        DataModule.createConfigsModelRepository()
    }

    private fun trackEvent(screen: String, event: String) {
        // Tags the event with the page currently shown; the base screen passes its own url instead.
        viewModel.sendLoadingState(currentUrl, screen, event)
    }

    /**
     * Called once from configureWebView; calling it again would add duplicate observers. The
     * no-internet, profile, error and login-code observers all finish the activity, so the first
     * of them to fire ends the flow.
     */
    private fun observeState() {
        viewModel.noInternetError.observe(
            this,
            Observer {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                finish()
            }
        )

        viewModel.webViewRequest.observe(
            this,
            Observer {
                Timber.i("(AuthModule) request : $it")
                // Navigation is driven by the view model: each emitted request is loaded together
                // with its own header map.
                activityBaseWebViewBinding.webView.loadUrl(it.url, it.header)
            }
        )

        viewModel.uiState.observe(
            this,
            Observer {
                // uiState carries a View visibility constant; customSdkSettings and handleButton
                // also set this button, so whichever runs last decides what is shown.
                activityBaseWebViewBinding.btnClose.visibility = it
            }
        )

        viewModel.loadingState.observe(
            this,
            Observer {
                activityBaseWebViewBinding.webViewProgressbar.visibility = it
            }
        )

        viewModel.profileLoaded.observe(
            this,
            Observer {
                actionListener?.onLoginSuccess()
                finish()
            }
        )

        viewModel.errorMessage.observe(
            this,
            Observer {
                actionListener?.onLoginError(it)
                finish()
            }
        )

        viewModel.loginCode.observe(
            this,
            Observer {
                // Only listeners that also implement AuthRegisterActionListener receive the code;
                // the activity closes either way.
                if (actionListener is AuthRegisterActionListener) {
                    (actionListener as? AuthRegisterActionListener)?.onRetrievedLoginCode(it)
                }
                finish()
            }
        )

        viewModel.customSdkSettings.observe(
            this,
            Observer { settings ->
                with(activityBaseWebViewBinding) {
                    // INVISIBLE hides the button but keeps its layout space.
                    btnBack.visibility = if (settings.isHiddenBackLoginButton) View.INVISIBLE else View.VISIBLE
                    btnClose.visibility = if (settings.isHiddenCloseLoginButton) View.INVISIBLE else View.VISIBLE
                }
            }
        )
    }

    /**
     * Bridge callbacks arrive off the main thread, and WebView calls must run on the UI thread, so
     * the script is posted there.
     */
    private fun callJavaScript(script: String) {
        runOnUiThread {
            activityBaseWebViewBinding.webView.evaluateJavascript(script, null)
        }
    }

    private fun handleButton(command: String) {
        runOnUiThread {
            // An empty command is ignored. Otherwise it is parsed as ButtonCommandModel, and a
            // field equal to "0" hides its button while any other value, including null, shows it:
            // backButton "0" with closeButton "1" hides back and shows close.
            if (command.isNotEmpty()) {
                Gson().fromJson(command, ButtonCommandModel::class.java)?.let {
                    activityBaseWebViewBinding.btnBack.visibility = if (it.backButton == "0") View.INVISIBLE else View.VISIBLE
                    activityBaseWebViewBinding.btnClose.visibility = if (it.closeButton == "0") View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Order matters here: observers are registered first, then settings are loaded, then the auth
     * screen is requested, and finally the bridge is added.
     */
    override fun configureWebView(webView: WebView) {
        observeState()
        viewModel.loadCustomSdkSettings()

        val openFunction = (intent.getSerializableExtra("key_auth_function") as? OpenFunction)

        if (openFunction != null) {
            viewModel.openAuthScreen(openFunction)
        }

        // Page scripts reach this object under the name AnalyticsWebInterface, and each of its
        // callbacks is routed to a method of this activity.
        webView.addJavascriptInterface(
            SilentLoginWebInterface(
                this, object : SilentLoginEventListener {
                    override fun onCallJavaScript(script: String) = callJavaScript(script)

                    override fun onHandleButton(command: String) = handleButton(command)

                    override fun onTrackEvent(screenName: String, eventName: String) = trackEvent(screenName, eventName)

                    override fun onTrackScreen(screenName: String) = trackScreen(screenName)

                    override fun onError(
                        exception: Exception,
                        errorMap: Map<String, Any>,
                    ) = ExceptionLogger.logHandledException(exception, errorMap)

                    // Lets page scripts read the URL the base screen currently reports.
                    override fun onGetUrl(): String = currentUrl

                    override fun onSocialAuth(
                        params: SocialAuthParams,
                        callbacks: SocialLoginCallbacks
                    ) {
                        // When launch() received no service, social auth requests are dropped and
                        // the callbacks are never invoked.
                        socialLoginService?.socialAuth(this@AuthWebViewActivity, params, callbacks)
                    }
                }
            ),
            "AnalyticsWebInterface"
        )
        // WebView leaves localStorage and sessionStorage off by default; this turns them on for
        // the loaded pages.
        webView.settings.domStorageEnabled = true
    }

    override fun onResume() {
        try {
            // The flag is cleared before finish(), so only one resume consumes it, and a screen
            // that is already finishing is left alone.
            if (finishOnResume && !isFinishing) {
                finishOnResume = false
                finish()
            }
        } catch (e: Exception) {
            ExceptionLogger.logHandledException(
                Exception(e.localizedMessage),
                mapOf(
                    "Key" to "AuthWebViewActivity",
                    "Value" to "onResume : ${e.localizedMessage}"
                )
            )
        }
        // Runs even after finish(), because Android requires every onResume override to call
        // super.
        super.onResume()
    }

    /**
     * Only notifies the listener; closing is left to the base screen.
     */
    override fun onCancel() {
        actionListener?.onLoginCancel()
    }

    override fun onNextFunction(protocol: String, queryString: String, next: NextFunction?) {
        // EXCHANGE_AUTH goes to the login handler; EXCHANGE_CODE goes to the register handler with
        // the launch flag, which defaults to true when the extra is absent. Null and other values
        // are ignored.
        when (next) {
            NextFunction.EXCHANGE_AUTH -> {
                viewModel.handleLoginResponse(queryString)
            }
            NextFunction.EXCHANGE_CODE -> {
                val isAutoLogin = intent.getBooleanExtra("key_auto_login", true)
                viewModel.handleRegisterResponse(queryString, isAutoLogin)
            }
            else -> {}
        }
    }

    override fun onPageFinished(url: String?) {
        // Hides the progress bar for every finished page, whatever its url.
        activityBaseWebViewBinding.webViewProgressbar.visibility = View.INVISIBLE
    }

    override fun onWebViewError(errorCode: Int, errorMessage: String) {
        // Only logs the error; the page and the activity stay as they are.
        ExceptionLogger.logHandledException(
            exception = Exception("Authentication WebView error."),
            message = "onWebViewError",
            value = "$errorCode : $errorMessage"
        )
    }

    /**
     * Unlike the private overload, this uses the URL passed in by the caller rather than
     * currentUrl.
     */
    override fun trackEvent(url: String, screen: String, event: String) {
        viewModel.sendLoadingState(url, screen, event)
    }

    override fun onWebViewSslError(handler: SslErrorHandler?, error: SslError?) {
        // The handler is cancelled first, so the load stops instead of proceeding past the
        // certificate error; the dialog only explains why. A null error falls through to the
        // generic message.
        handler?.cancel()
        val builder = AlertDialog.Builder(this)
        val message = when (error?.primaryError) {
            SslError.SSL_DATE_INVALID -> {
                "The certificate date is invalid."
            }
            SslError.SSL_EXPIRED -> {
                "The certificate has expired."
            }
            SslError.SSL_UNTRUSTED -> {
                "The certificate authority is not trusted."
            }
            SslError.SSL_NOTYETVALID -> {
                "The certificate is not yet valid."
            }
            SslError.SSL_IDMISMATCH -> {
                "The certificate Hostname mismatch."
            }
            else -> {
                "SSL Certificate error."
            }
        }

        builder.apply {
            setTitle("SSL Certificate Error")
            setMessage(message)

            setNegativeButton("Cancel") { _, _ ->
                finish()
            }
        }

        val dialog = builder.create()
        // Not cancelable, so the only way out is the Cancel button, which finishes the activity.
        dialog.setCancelable(false)
        try {
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            ExceptionLogger.logHandledException(
                Exception(e.message),
                mapOf(
                    "Key" to "AuthWebViewActivity",
                    "Value" to "onWebViewSslError : ${e.message}"
                )
            )
        }
    }

    override fun trackScreen(screen: String) {
        viewModel.trackScreen(screen)
    }

    override fun trackEventResult(event: String, isSuccess: Boolean) {
        viewModel.trackEvent(event, isSuccess)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results so a social login started through the service can complete; nothing is
        // forwarded when no service was given.
        socialLoginService?.onActivityResult(requestCode, resultCode, data)
    }
}

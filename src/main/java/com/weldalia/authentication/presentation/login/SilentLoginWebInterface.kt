/*
 * Exposes methods that a WebView page calls from JavaScript, and each of them first checks that
 * the page's current URL starts with a prefix from the config's whitelistUrl list. Calls that pass
 * go on to one of several paths: account values are read, written or deleted through flows,
 * biometric status and prompts run on the activity, social login and button commands go to the
 * listener, and other payloads go to a handler class named in the manifest meta-data. Results go
 * back to the page as "javascript:..." strings passed to listener.onCallJavaScript.
 */
package com.weldalia.authentication.presentation.login

import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity
import biometric.BiometricAuthenticator
import biometric.BiometricCallback
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.domain.model.SilentLoginTrackEventModel
import com.weldalia.authentication.javascript.JavaScriptHandler
import com.weldalia.authentication.presentation.SilentLoginEventListener
import com.weldalia.authentication.sdk.R
import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.model.SocialAuthParams
import com.weldalia.authentication.social.model.SocialLoginParams
import app.di.DataModule
import app.di.UseCaseModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import app.logging.ExceptionLogger
import core.DispatcherFactory

/**
 * The activity must be a FragmentActivity for checkBioInfo and bioAuth, which cast it and throw
 * ClassCastException otherwise.
 */
class SilentLoginWebInterface(
    private val activity: Activity,
    private val listener: SilentLoginEventListener
) {

    companion object {
        private const val KEY_AUTH_WEB_VIEW_ACTIVITY = "AuthWebViewActivity"
        private const val KEY_COM_WELDALIA_TRUEID_SDK_JAVASCRIPTHANDLER =
            "com.weldalia.trueidsdk.JavaScriptHandler"
        private const val LOG_JAVA_SCRIPT_CALLED_BY_UNKNOWN_URL =
            "JavascriptInterface has been called by an unknown URL"
        private const val LOG_UNEXPECTED_CALL = "Unexpected Call"
    }

    private val dispatcherProvider by lazy { DispatcherFactory.coroutineDispatcher() }
    /**
     * Flows launched here collect on the main dispatcher, so listener callbacks in onEach run on
     * main while upstream work moves to IO through flowOn.
     */
    private val coroutineScope by lazy { CoroutineScope(dispatcherProvider.mainDispatcher()) }
    private val config by lazy { DataModule.createConfigsModelRepository() }
    /**
     * Once non-null, getJavaScriptHandler returns this instance without reading the manifest, so
     * tests can set a handler directly.
     */
    @VisibleForTesting
    var javaScriptHandlerInstance: JavaScriptHandler? = null

    @JavascriptInterface
    fun getLocal(key: String) {
        if (!isCurrentUrlAllowed()) return
        // Each value the provider's flow emits becomes one getLocal(value) call in the page. The
        // value is interpolated unquoted, so the page reads it as a JavaScript expression.
        UseCaseModule.createAccountValueProvider().getValueFlow(key)
            .flowOn(dispatcherProvider.ioDispatcher())
            .onEach { it ->
                listener.onCallJavaScript("javascript:getLocal($it)")
            }.launchIn(coroutineScope)
    }

    @JavascriptInterface
    fun setLocal(key: String, params: String) {
        if (!isCurrentUrlAllowed()) return
        // The write flow is collected with no onEach, so the page gets no confirmation that the
        // value was stored.
        UseCaseModule.createAccountValueWriter().setValue(key, params)
            .flowOn(dispatcherProvider.ioDispatcher())
            .launchIn(coroutineScope)
    }

    @JavascriptInterface
    fun delLocal(key: String) {
        if (!isCurrentUrlAllowed()) return
        UseCaseModule.createAccountKeyRemover().removeAccountKey(key)
            .flowOn(dispatcherProvider.ioDispatcher())
            .launchIn(coroutineScope)
    }

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String) {
        if (!isCurrentUrlAllowed()) return
        // Both the event name and the page name are read from jsonParams.
        trackEvent(jsonParams)
    }

    @JavascriptInterface
    fun handleButton(command: String) {
        if (!isCurrentUrlAllowed()) return
        listener.onHandleButton(command)
    }

    @JavascriptInterface
    fun checkBioInfo() {
        if (!isCurrentUrlAllowed()) return
        val biometricAuthenticator = BiometricAuthenticator(activity as FragmentActivity)
        val biometricStatus = biometricAuthenticator.checkBiometricStatus()
        val bioInfo = JsonObject()
        // The status is sent as its enum ordinal, so the numbers the page sees follow the
        // declaration order of the status enum.
        bioInfo.addProperty("biometricsStatus", biometricStatus.ordinal)
        bioInfo.addProperty("biometricsTitle", activity.getString(R.string.trueid_biometrics_web_text))
        // JsonObject's string form is a JSON object literal, so the page receives something like
        // {"biometricsStatus":0,"biometricsTitle":"..."} as a plain argument.
        listener.onCallJavaScript("javascript:readBioInfo($bioInfo)")
    }

    @JavascriptInterface
    fun bioAuth() {
        if (!isCurrentUrlAllowed()) return

        val biometricAuthenticator = BiometricAuthenticator(activity as FragmentActivity)
        biometricAuthenticator.authenticate(
            object : BiometricCallback {

                override fun onCancel() {
                    listener.onCallJavaScript("javascript:onBioAuthCancel()")
                }

                override fun onError(errorCode: Int, errString: CharSequence) {
                    // Do nothing for error
                }

                override fun onFailure() {
                    listener.onCallJavaScript("javascript:onBioAuthFail()")
                }

                override fun onSuccess() {
                    listener.onCallJavaScript("javascript:onBioAuthSuccess()")
                }
            }
        )
    }

    @JavascriptInterface
    fun socialAuth(data: String) {
        if (!isCurrentUrlAllowed()) return
        // Gson builds SocialAuthParams from the page's JSON. Both outcomes call the same
        // socialLogin function, so the page tells success from error by the fields of the
        // serialized Success or Error object.
        listener.onSocialAuth(
            Gson().fromJson(
                data,
                object : TypeToken<SocialAuthParams>() {}.type
            ),
            object : SocialLoginCallbacks {
                override fun onSuccess(provider: String?, token: String?) {
                    val rawData = SocialLoginParams.Success(
                        provider,
                        token
                    )
                    val jsonData = Gson().toJson(rawData)
                    listener.onCallJavaScript("javascript:socialLogin($jsonData)")
                }

                override fun onError(provider: String?, errorCode: String?) {
                    val rawData = SocialLoginParams.Error(
                        provider,
                        errorCode
                    )
                    val jsonData = Gson().toJson(rawData)
                    listener.onCallJavaScript("javascript:socialLogin($jsonData)")
                }
            }
        )
    }

    @JavascriptInterface
    fun handleJavaScript(params: String) {
        if (!isCurrentUrlAllowed()) return
        // If no handler can be loaded, the call returns without answering the page. Otherwise the
        // handler's result is turned into JSON by Gson and passed to evaluateFunctionAAA.
        getJavaScriptHandler()?.handleJavaScript(params) {
            listener.onCallJavaScript(
                "javascript:evaluateFunctionAAA(${Gson().toJson(it)})"
            )
        }
    }

    /**
     * An empty URL is refused without logging, while a URL outside the whitelist is refused and
     * reported to listener.onError with a map holding "Key" and "Value" entries.
     */
    private fun isCurrentUrlAllowed(): Boolean {
        val currentUrl = listener.onGetUrl()
        if (currentUrl.isEmpty()) return false
        if (!isUrlWhitelisted(currentUrl)) {
            val exception = Exception(LOG_UNEXPECTED_CALL)
            val message = "$LOG_JAVA_SCRIPT_CALLED_BY_UNKNOWN_URL: $currentUrl"
            val logInfo = mapOf(
                "Key" to KEY_AUTH_WEB_VIEW_ACTIVITY,
                "Value" to message
            )
            listener.onError(exception, logInfo)
            return false
        }
        return true
    }

    private fun isUrlWhitelisted(url: String): Boolean {
        // Matching is by prefix against config read on each call, so an entry "X" admits every URL
        // beginning with "X", and an empty list refuses all URLs.
        config.getConfigs().whitelistUrl.forEach {
            if (url.startsWith(it)) return true
        }
        return false
    }

    private fun trackEvent(params: String) {
        val data = Gson().fromJson(
            params,
            SilentLoginTrackEventModel::class.java
        )
        // Only the event "page_view" counts as a screen view and passes just the page name; any
        // other event name goes to onTrackEvent together with its page.
        when (data.event) {
            "page_view" -> listener.onTrackScreen(data.pageName)
            else -> listener.onTrackEvent(
                data.pageName,
                data.event
            )
        }
    }

    // Loads the handler class named in the application's manifest meta-data
    private fun getJavaScriptHandler(): JavaScriptHandler? {

        // The lookup runs only while nothing is cached. When it fails or finds no class name, the
        // field stays null, so the next call reads the manifest again.
        if (javaScriptHandlerInstance == null) {
            val applicationInfo = activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            )

            // A host without application meta-data has no handler.
            val javaScriptHandlerClassName = applicationInfo.metaData?.getString(
                KEY_COM_WELDALIA_TRUEID_SDK_JAVASCRIPTHANDLER,
                ""
            ) ?: ""

            if (javaScriptHandlerClassName.isNotEmpty()) {
                try {
                    val javaScriptHandlerClass = Class.forName(javaScriptHandlerClassName)

                    // A Kotlin object declaration supplies its existing singleton. Any other class
                    // is built through newInstance, which needs an accessible no-argument
                    // constructor.
                    val javaScriptHandler = javaScriptHandlerClass.kotlin.objectInstance
                        ?: javaScriptHandlerClass.newInstance()
                    // A class that does not implement JavaScriptHandler yields null here and is
                    // not logged.
                    javaScriptHandlerInstance = (javaScriptHandler as? JavaScriptHandler)

                } catch (ex: Exception) {
                    // Failures such as an unknown class name or a failed constructor are logged as
                    // handled exceptions, and the call then proceeds with no handler.
                    ExceptionLogger.logHandledException(
                        ex,
                        "SilentLoginWebInterface",
                        "getJavaScriptHandler"
                    )
                    javaScriptHandlerInstance = null;
                }
            }
        }

        return javaScriptHandlerInstance;
    }
}

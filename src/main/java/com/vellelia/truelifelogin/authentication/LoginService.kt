/*
 * Wraps the global AuthManager behind an activity-bound facade for older callers, turning each SDK
 * callback into a call on the activity when it implements LoginServiceListener. Construction
 * initializes AuthManager with the activity, registers analytics and single-sign-on listeners, and
 * then writes scope, redirect URI, environment and the activity class name into a preference
 * repository obtained lazily through ServiceInitializer. The flow methods first set language,
 * location and, for some flows, flow and auto-login fields on the shared AuthManager, then start
 * login, registration, recovery or identity mapping with an anonymous listener. Results are read
 * back from AuthManager at callback time, not passed in by the SDK.
 */
package com.vellelia.truelifelogin.authentication

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import auth2.AuthUtils
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.ActionProcessListener
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.AuthRegisterActionListener
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.SingleSignOnListener
import com.weldalia.authentication.sdk.R
import timber.log.Timber

@Deprecated(
    message = "This class is deprecated, Class will be remove in future release"
)
/**
 * Only activity is kept as a property; scope, redirectUrl, self and environment are plain
 * constructor parameters that only the init block reads.
 */
class LoginService(
    private val activity: Activity,
    scope: List<String>,
    redirectUrl: String,
    self: Boolean,
    environment: SDKEnvironment
) {

    /**
     * Resolved on the first getPreferences call, which configure makes during construction, so the
     * repository exists before any public method runs.
     */
    private val preferencesLazy = lazy(ServiceInitializer)

    private fun getPreferences() = preferencesLazy.value
    /**
     * Null when the activity does not implement LoginServiceListener; every callback below goes
     * through ?. and is then silently dropped, except in FindTrueIDApp, which logs instead.
     */
    private var listener: LoginServiceListener? = activity as? LoginServiceListener

    @VisibleForTesting
    var actionListener: ActionProcessListener? = null
        @Deprecated(message = "")
        set

    /**
     * Maps the boolean to STAGING when true and PRODUCTION when false, and always passes self =
     * false to the primary constructor.
     */
    @Deprecated(message = "")
    constructor(
        activity: Activity,
        scope: List<String>,
        isDev: Boolean,
        redirectUrl: String
    ) : this(
        activity = activity,
        scope = scope,
        redirectUrl = redirectUrl,
        self = false,
        environment = if (isDev) SDKEnvironment.STAGING else SDKEnvironment.PRODUCTION
    )

    /**
     * Same as the primary constructor with self fixed to false.
     */
    @Deprecated(message = "")
    constructor(
        activity: Activity,
        scope: List<String>,
        redirectUrl: String,
        environment: SDKEnvironment
    ) : this(
        activity = activity,
        scope = scope,
        redirectUrl = redirectUrl,
        self = false,
        environment = environment
    )

    /**
     * Scopes are stored as one comma-joined string, so listOf("a", "b") is saved as "a,b". The
     * activity's canonical class name is kept so FindTrueIDApp can name the client class in its
     * log message; canonicalName is null for anonymous or local classes.
     */
    private fun configure(
        scope: List<String>,
        redirectUrl: String,
        self: Boolean,
        environment: SDKEnvironment
    ) {
        getPreferences().scopes = scope.joinToString(",")
        getPreferences().redirectUri = redirectUrl
        getPreferences().environment = environment.value
        getPreferences().clientClass = activity.javaClass.canonicalName
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so listener is
     * already set here and the callbacks registered below can reach it.
     */
    init {
        AuthManager.initial(context = activity)
        // Screen and event analytics are copied field by field into this module's own model types
        // before reaching the listener; Firebase and refresh-token tracking callbacks are left
        // empty.
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) {
                listener?.onReceivedScreen(
                    com.vellelia.truelifelogin.models.Screens(
                        screens.screenName
                    )
                )
            }

            override fun onReceiveEvent(events: Events) {
                listener?.onReceivedEvent(
                    com.vellelia.truelifelogin.models.Events(
                        category = events.category,
                        action = events.action,
                        label = events.label
                    )
                )
            }

            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) {}

            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) {}
        })
        // A completed single sign-on is reported to the activity as a successful token refresh
        // (true), and a revoke goes to onRevokeAlready.
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() {
                listener?.onRefreshAccessToken(true)
            }

            override fun onRevoke() {
                listener?.onRevokeAlready()
            }
        })
        configure(
            scope = scope,
            redirectUrl = redirectUrl,
            self = self,
            environment = environment
        )
    }

    /**
     * Writes the shared AuthManager.clientId, which register and recovery later hand back to the
     * listener together with the login code.
     */
    fun setClientId(clientId: String) {
        AuthManager.clientId = clientId
    }

    fun isLogin() = AuthManager.isLoggedIn()

    fun getAccessToken(): String? = AuthManager.getAccessToken()

    /**
     * Yields an empty string rather than null when AuthManager holds no refresh token.
     */
    fun getRefreshToken() = AuthManager.getRefreshToken() ?: ""

    /**
     * This method is deprecated, Method will be removed in future release
     */

    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.getAccessToken(listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    /**
     * The token arrives asynchronously through AccessTokenAdapter at the given listener, not at
     * the activity listener; returning the call's value compiles only because it is Unit, matching
     * this function's implicit return type.
     */
    fun selfVerify(verifyListener: VerifyListener) {
        return AuthManager.getAccessToken(accessTokenListener = AccessTokenAdapter(listener = verifyListener))
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */

    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.forceRefreshToken(key, listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    /**
     * The parameter named listener shadows the activity listener property, so refresh results go
     * only to the passed listener via RefreshTokenAdapter.
     */
    fun forceRefresh(key: String, listener: TrueIDInterface.RefreshTokenListener) {
        AuthManager.forceRefreshToken(
            key = key,
            refreshTokenListener = RefreshTokenAdapter(listener = listener)
        )
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.login(listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun login(
        language: String,
        latitude: String,
        longitude: String,
        autoLogin: Boolean
    ) {
        // Language and location are stored on AuthManager before login starts; latitude and
        // longitude are joined with a comma, so "13.7" and "100.5" become "13.7,100.5".
        AuthManager.language = language
        AuthManager.setLocation("$latitude,$longitude")
        // This local shadows the actionListener property, which is left unchanged. On success the
        // payload is decoded by AuthUtils from the access token AuthManager holds at callback
        // time, and sent with the current expiry.
        val actionListener = object : AuthActionListener {
            override fun onLoginSuccess() {
                listener?.onLoginSuccess(
                    AuthUtils.getPayload(AuthManager.getAccessToken()),
                    AuthManager.getExpireIn()
                )
            }

            override fun onLoginError(message: String?) {
                listener?.onLoginError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.login(authActionListener = actionListener)
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.register(autoLogin, listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun register(
        language: String,
        latitude: String,
        longitude: String,
        flow: String,
        autoLogin: Boolean
    ) {
        // Unlike login, register also stores flow and isAutoLogin on AuthManager before starting.
        AuthManager.language = language
        AuthManager.setLocation("$latitude,$longitude")
        AuthManager.flow = flow
        AuthManager.isAutoLogin = autoLogin
        val actionListener = object : AuthRegisterActionListener {
            // The login code is forwarded with the clientId last set through setClientId, read
            // when the callback fires.
            override fun onRetrievedLoginCode(loginCode: String?) {
                listener?.onRegisterSuccess(
                    loginCode = loginCode,
                    clientId = AuthManager.clientId
                )
            }

            override fun onLoginSuccess() {
                listener?.onLoginSuccess(
                    AuthUtils.getPayload(AuthManager.getAccessToken()),
                    AuthManager.getExpireIn()
                )
            }

            // The captured autoLogin parameter, not AuthManager.isAutoLogin, picks the callback:
            // true reports the error as a login failure, false as a registration failure.
            override fun onLoginError(message: String?) {
                if (autoLogin) {
                    listener?.onLoginError(message)
                } else {
                    listener?.onRegisterError(message)
                }
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.register(authActionListener = actionListener)
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.openMappingWebView(listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun verifyThaiId(language: String) {
        // Only the language is set for mapping; location and flow keep whatever values earlier
        // calls left on AuthManager.
        AuthManager.language = language
        val actionListener = object : IdentificationListener {
            // Already-mapped and success cases send fixed message strings, while a failure passes
            // the SDK message through and may be null.
            override fun onMappingAlready() {
                listener?.onMappingAlready("Mapping Already")
            }

            override fun onMappingSuccess() {
                listener?.onMappingSuccess("Mapping Success")
            }

            override fun onMappingFailed(message: String?) {
                listener?.onMappingFailed(message)
            }

            override fun onMappingCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.openMappingWebView(identificationListener = actionListener)
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.recovery(autoLogin, listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun recovery(
        language: String,
        latitude: String,
        longitude: String,
        autoLogin: Boolean
    ) {
        // Mirrors register without setting flow; the login code and non-auto-login errors go to
        // the forgot-password callbacks instead.
        AuthManager.language = language
        AuthManager.setLocation("$latitude,$longitude")
        AuthManager.isAutoLogin = autoLogin
        val actionListener = object : AuthRegisterActionListener {
            override fun onRetrievedLoginCode(loginCode: String?) {
                listener?.onForgotSuccess(
                    loginCode = loginCode,
                    clientId = AuthManager.clientId
                )
            }

            override fun onLoginSuccess() {
                listener?.onLoginSuccess(
                    AuthUtils.getPayload(AuthManager.getAccessToken()),
                    AuthManager.getExpireIn()
                )
            }

            override fun onLoginError(message: String?) {
                // As in register, the captured autoLogin decides between onLoginError and
                // onForgotError for the same SDK error.
                if (autoLogin) {
                    listener?.onLoginError(message)
                } else {
                    listener?.onForgotError(message)
                }
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.recovery(authActionListener = actionListener)
    }

    @Deprecated(message = "")
    fun updatePassword(
        language: String,
        latitude: String,
        longitude: String,
        listener: TrueIDInterface.ChangePasswordListener
    ) {
        Toast.makeText(
            activity.applicationContext,
            "updatePassword() Not implemented yet.",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.logout(listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun logout() {
        // Only completion is handled here, and it is always reported to the activity as success
        // with a null second argument.
        AuthManager.logout(object : LogoutListener {
            override fun onCompleted() {
                listener?.onLogoutRespond(true, null)
            }
        })
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.bindingTrueMoney(listener)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun bindingTrueMoney(
        context: Context,
        bindingIds: String,
        listener: TrueIDInterface.BindingTrueMoneyListener
    ) {
        // The parameter named listener shadows the activity listener property; results reach it
        // through BindingTrueMoneyAdapter, which reports an already-bound account as success.
        return AuthManager.bindingTrueMoney(bindingTrueMoneyListener = BindingTrueMoneyAdapter(listener = listener))
    }

    /**
     * This method is deprecated it will auto call when app resume,
     * Method will be removed in future release,
     */
    @Deprecated(
        message = "This method is deprecated it will auto call when app resume, Method will be removed in future release, "
    )
    fun onResume() {
    }

    /**
     * This method ask for payload from sdk
     */
    @Deprecated(message = "")
    fun getLoginInfo() {
        // Replays the login-success callback synchronously from the stored token, passing
        // getPayload whatever getAccessToken returns, which may be null when no token is held.
        listener?.onLoginSuccess(
            AuthUtils.getPayload(AuthManager.getAccessToken()),
            AuthManager.getExpireIn()
        )
    }

    @Deprecated(message = "")
    fun getProfileMore() {
        // On success the raw profile JSON goes to onGetInfoSuccess together with the current
        // expiry from AuthManager.
        AuthManager.getProfileJson(object : ProfileJsonListener {
            override fun onSuccess(json: String) {
                listener?.onGetInfoSuccess(json, AuthManager.getExpireIn())
            }

            override fun onError(message: String?) {
                listener?.onGetInfoFailed(message)
            }
        })
    }

    /**
     * This method is deprecated, Method will be removed in future release
     */
    @Deprecated(
        message = "This method is deprecated, Method will be removed in future release",
        replaceWith = ReplaceWith(
            "AuthManager.setDebugging(isDebugging)",
            "com.weldalia.authentication.presentation.AuthManager"
        )
    )
    fun setBuildConfig(isDebugging: Boolean) {
        // Forwards the debugging flag unchanged to the global AuthManager, so it affects every
        // user of it, not just this instance.
        AuthManager.setDebugging(debugging = isDebugging)
    }

    @Deprecated(message = "")
    fun callTrueIDApp() {
        // getLaunchIntentForPackage returns null when the companion app is not installed or has no
        // launcher activity; then an install dialog with a store URI is shown, otherwise the app
        // is opened through its custom scheme with the stored clientScheme as referral.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage("com.vellelia.trueidapp")
        if (launchIntent == null) {
            val playStoreUri = "market://details?id=com.vellelia.trueidapp"
            AuthUtils.showInstallDialog(activity, playStoreUri)
        } else {
            val trueIdUri = "trueid://?referral=${getPreferences().clientScheme}"
            AuthUtils.openUri(activity, trueIdUri)
        }
    }

    @Deprecated(message = "")
    fun FindTrueIDApp() {
        // Reports whether the companion app is launchable; when the activity does not implement
        // LoginServiceListener the elvis branch logs an info message naming the client class
        // stored by configure and the missing method.
        listener?.onFindTrueIDApp(
            activity.packageManager.getLaunchIntentForPackage("com.vellelia.trueidapp") != null
        ) ?: Timber.i(
            activity.getString(
                R.string.trueid_error_implement,
                getPreferences().clientClass,
                "onFindTrueIDApp()"
            )
        )
    }

    @Deprecated(message = "")
    fun openQRScanner(listener: QRScanListener) {
        Toast.makeText(
            activity.applicationContext,
            "openQRScanner() Not implemented yet.",
            Toast.LENGTH_SHORT
        ).show()
    }

    @Deprecated(message = "")
    fun openQRGeneral(listener: TrueIDInterface.QRGeneralListener) {
        Toast.makeText(
            activity.applicationContext,
            "openQRGeneral() Not implemented yet.",
            Toast.LENGTH_SHORT
        ).show()
    }

    @Deprecated(message = "")
    fun sendQRData(json: String, listener: QRScanListener) {
        Toast.makeText(
            activity.applicationContext,
            "sendQRData() Not implemented yet.",
            Toast.LENGTH_SHORT
        ).show()
    }
}

/*
 * Provides one process-wide entry point to the authentication module. It holds the current
 * activity weakly, passes settings through to a configuration object, and starts the login,
 * registration, recovery, mapping and QR screens on that activity. Each collaborator is built only
 * on first use. Callers must pass an AppCompatActivity to initial or addLifecycleOwner before any
 * screen-launching call, because getContext is null until then and again after onDestroy. Results
 * and signals reach the app through listener fields, so only the listener set last of each kind is
 * called.
 */
package com.weldalia.authentication.presentation

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import auth.ConfigsModelRepository
import com.google.gson.Gson
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.logging.AuthLogTree
import com.weldalia.authentication.presentation.identification.MappingWebViewActivity
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.social.SocialLoginService
import debug.DebugFlags
import app.di.DataModule
import app.di.FeatureFactory
import app.di.ProviderModule
import app.events.AnalyticSink
import app.events.EventSink
import app.events.ScreenSink
import app.events.TrackRefreshSink
import app.events.UnitSignals
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.launch
import app.logging.ExceptionLogger
import timber.log.Timber
import auth.module.AuthModule
import auth.module.AuthSettings
import auth.module.BiometricAuthManager
import auth.module.PrivateKeyFlow

/**
 * As a Kotlin object, every field below is shared by all callers in the process. It observes the
 * lifecycles handed to addLifecycleOwner as a DefaultLifecycleObserver.
 */
@FlowPreview
@ExperimentalCoroutinesApi
object AuthManager : DefaultLifecycleObserver {

    /**
     * Each of these lazy holders runs its factory on the first read of the matching getter and
     * reuses the result afterwards. Kotlin's default synchronized lazy means concurrent first
     * reads still build only one instance.
     */
    private val authViewModelLazy = lazy { FeatureFactory.createAuthModule() }
    @VisibleForTesting
    val authManagerViewModel: AuthModule
        get() = authViewModelLazy.value

    private val configurationViewModelLazy = lazy { FeatureFactory.createAuthSettings() }
    @VisibleForTesting
    val configurationViewModel: AuthSettings
        get() = configurationViewModelLazy.value

    private val biometricViewModelLazy = lazy { FeatureFactory.createBiometricAuthManager() }
    @VisibleForTesting
    val biometricViewModel: BiometricAuthManager
        get() = biometricViewModelLazy.value

    private val userDataViewModelLazy = lazy { FeatureFactory.createPrivateKeyFlow() }
    @VisibleForTesting
    val userDataViewModel: PrivateKeyFlow
        get() = userDataViewModelLazy.value

    private val configsRepositoryLazy = lazy { DataModule.createConfigsModelRepository() }
    private val configsRepository: ConfigsModelRepository
        get() = configsRepositoryLazy.value

    private val screenSinkLazy = lazy { ProviderModule.createScreenSink() }
    private val screenSink: ScreenSink
        get() = screenSinkLazy.value

    private val eventSinkLazy = lazy { ProviderModule.createEventSink() }
    private val eventSink: EventSink
        get() = eventSinkLazy.value

    private val analyticSinkLazy = lazy { ProviderModule.createAnalyticSink() }
    private val analyticSink: AnalyticSink
        get() = analyticSinkLazy.value

    private val trackRefreshSinkLazy = lazy { ProviderModule.createTrackRefreshSink() }
    private val trackRefreshSink: TrackRefreshSink
        get() = trackRefreshSinkLazy.value

    private val unitSignalsLazy = lazy { ProviderModule.createUnitSignals() }
    private val unitSignals: UnitSignals
        get() = unitSignalsLazy.value

    /**
     * Held weakly so the activity can be garbage collected. Once that happens, getContext returns
     * null and screen launches receive null.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * This is the lifecycle set last by initial or addLifecycleOwner. onDestroy removes this
     * observer from it and then clears it.
     */
    private var lifecycle: Lifecycle? = null
    // The owners whose view model observers are set, so an activity joined twice is observed once.
    private val observedOwners = WeakHashMap<LifecycleOwner, Unit>()
    /**
     * Holds Unit and exists only so that reading value runs launchCollectors once; later reads do
     * nothing.
     */
    private val collectorsLaunched = lazy { launchCollectors() }

    /**
     * Each setter replaces the previous listener. A signal that arrives while a field is null is
     * dropped by the safe call.
     */
    private var singleSignOnListener: SingleSignOnListener? = null
    private var bindingTrueMoneyListener: BindingTrueMoneyListener? = null

    private var analyticsListener: AuthAnalyticsListener? = null

    private var pendingAccessTokenListener: AccessTokenListener? = null

    /**
     * register and recovery read this flag and then reset it to true, so setting it to false
     * affects only the next of those calls.
     */
    @VisibleForTesting
    var isAutoLogin = true

    @ObsoleteCoroutinesApi
    private fun launchCollectors() {
        // These scopes are not tied to any lifecycle, so the collectors keep running after
        // onDestroy. They serve every activity, so only the first call to initial starts them.
        CoroutineScope(Dispatchers.IO).launch {
            // The listener field is read again for each item, so a listener set after startup
            // still receives later items. Because collection runs on Dispatchers.IO, the callbacks
            // arrive off the main thread.
            screenSink.observe().collect { screen ->
                Timber.d("(AuthModule) analytics-screen : (${screen.screenName})")
                analyticsListener?.onReceiveScreen(screen)
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            eventSink.observe().collect { event ->
                Timber.d("(AuthModule) analytics-event : (${event.action})")
                analyticsListener?.onReceiveEvent(event)
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticSink.observe().collect { firebase ->
                Timber.d("(AuthModule) state-webView : ${Gson().toJson(firebase)}")
                analyticsListener?.onReceiveTrackFirebase(firebase)
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            trackRefreshSink.observe().collect { token ->
                Timber.d("(AuthModule) state-refreshToken : ${Gson().toJson(token)}")
                analyticsListener?.onReceiveStateRefreshToken(token)
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Items from the first unit stream become onCompleted, and items from the second
            // become onRevoke, on the same single sign-on listener.
            unitSignals.observeFirst().collect {
                Timber.d("(AuthModule) interceptor-success")
                singleSignOnListener?.onCompleted()
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            unitSignals.observeSecond().collect {
                Timber.d("(AuthModule) interceptor-revoke")
                singleSignOnListener?.onRevoke()
            }
        }
    }

    /**
     * The LiveData observers and the two flow collectors end when lifecycleOwner is destroyed.
     */
    private fun observeViewModel(lifecycleOwner: LifecycleOwner) {
        // LiveData delivers to these method references only while lifecycleOwner is at least
        // STARTED, and removes them when it is destroyed.
        authManagerViewModel.getRefreshSuccessSignal().observe(lifecycleOwner, ::notifyBindingSuccess)
        authManagerViewModel.getAlreadyLoggedInSignal().observe(lifecycleOwner, ::notifyBindingAlready)
        authManagerViewModel.getErrorMessageSignal().observe(lifecycleOwner, ::notifyBindingError)
        // Because these run on Dispatchers.IO, the single sign-on listener is called on a
        // background thread.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            authManagerViewModel.getAccessRevokedFlow().collect {
                singleSignOnListener?.onCompleted()
            }
        }
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            authManagerViewModel.getForceLogoutFlow().collect {
                singleSignOnListener?.onRevoke()
            }
        }
    }

    // Prefixes the message with the simple name of the class that called the public entry point.
    private fun withClassName(message: String): String {
        // Example: if LoginScreen calls getAccessToken(listener), frame 2 has className
        // "com.app.LoginScreen", and the result is "LoginScreen.class call getValidAccessToken()".
        // A caller inside a lambda keeps its "$" suffixes, because only the text after the last
        // dot is kept.
        return try {
            // Counts frames from inside this method (0 this method, 1 the entry point, 2 its
            // caller), so wrapping the call in another helper changes which class is named. A
            // trace too short to reach the index lands in the catch and returns the message
            // unchanged.
            @Suppress("MagicNumber") val stackTraceIndex = 2
            val packageClassName = Exception().stackTrace[stackTraceIndex].className
            "${packageClassName.substringAfterLast(".")}.class call $message"
        } catch (e: Exception) {
            // The logged exception carries only the original message, not its cause or stack
            // trace.
            ExceptionLogger.logHandledException(Exception(e.localizedMessage), mapOf(
                    "Key" to "getMessageWithClassName",
                    "Value" to "${e.localizedMessage} in AuthManager.kt"))
            message
        }
    }

    /**
     * The Unit parameter exists only to match the LiveData observer signature. A signal that
     * arrives before a binding listener is set is dropped.
     */
    private fun notifyBindingSuccess(unit: Unit) {
        bindingTrueMoneyListener?.onBindingSuccess()
    }

    private fun notifyBindingAlready(unit: Unit) {
        bindingTrueMoneyListener?.onBindingAlready()
    }

    private fun notifyBindingError(message: String?) {
        bindingTrueMoneyListener?.onBindingError(message)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Timber.w("(AuthModule) onPause")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        Timber.w("(AuthModule) onResume")
        // Runs each time an observed activity resumes, so single sign-on is checked again on every
        // return to it.
        authManagerViewModel.handleSingleSignOn()
    }

    /**
     * Clears the lifecycle and context stored last rather than those of owner. If another activity
     * was added after owner, that activity's reference is the one cleared.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Timber.w("(AuthModule) onDestroy")
        lifecycle?.removeObserver(this)
        lifecycle = null
        contextRef = null
    }

    /**
     * require throws IllegalArgumentException for any other context. Unlike addLifecycleOwner,
     * this does not register this observer or the view model observers, so onResume and onDestroy
     * fire only for activities added there.
     */
    fun initial(context: Context): AuthManager {
        require(context is AppCompatActivity)
        lifecycle = context.lifecycle
        contextRef = WeakReference(context)
        collectorsLaunched.value
        return this
    }

    /**
     * Silently ignores contexts that are not an AppCompatActivity. The activity becomes the
     * current context even if it was already observed, and LifecycleRegistry ignores a second
     * addObserver of the same observer.
     */
    fun addLifecycleOwner(context: Context) {
        if (context is AppCompatActivity) {
            contextRef = WeakReference(context)
            lifecycle = context.lifecycle
            context.lifecycle.addObserver(this)
            // put returns the previous value. The first call for an activity returns null and
            // registers the observers; a repeat call returns Unit and skips them.
            if (observedOwners.put(context, Unit) == null) observeViewModel(lifecycleOwner = context)
        }
    }

    /**
     * This only detaches the lifecycle observer. contextRef, lifecycle and the view model
     * observers stay in place, the last until the owner is destroyed.
     */
    fun removeLifecycleOwner(context: Context) {
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    /**
     * These properties store nothing here. Every read and write goes straight to the configuration
     * object.
     */
    var environment: AuthEnvironment
        get() = configurationViewModel.getEnvironment()
        set(environment) {
            configurationViewModel.setEnvironment(environment)
        }

    var clientId: String
        get() = configurationViewModel.getClientId()
        set(clientId) {
            configurationViewModel.setClientId(clientId)
        }

    var language: String
        get() = configurationViewModel.getLanguage()
        set(language) {
            configurationViewModel.setLanguage(language)
        }

    var flow: String
        get() = configurationViewModel.getFlow()
        set(flow) {
            configurationViewModel.setFlow(flow)
        }

    var country: String
        get() = configurationViewModel.getCountry()
        set(country) {
            configurationViewModel.setCountry(country)
        }

    fun setOnSingleSignOnListener(singleSignOnListener: SingleSignOnListener) {
        this.singleSignOnListener = singleSignOnListener
    }

    fun setOnAuthAnalyticsListener(authAnalyticsListener: AuthAnalyticsListener) {
        this.analyticsListener = authAnalyticsListener
    }

    /**
     * JvmOverloads also generates a login(authActionListener) overload for Java callers.
     */
    @JvmOverloads
    fun login(
        authActionListener: AuthActionListener,
        socialLoginService: SocialLoginService? = null,
    ) {
        // Passes whatever getContext returns, including null.
        AuthWebViewActivity.launch(getContext(), OpenFunction.LOGIN, authActionListener, socialLoginService)
    }

    fun register(authActionListener: AuthActionListener) {
        AuthWebViewActivity.launch(getContext(), OpenFunction.REGISTER, authActionListener, null, isAutoLogin)
        isAutoLogin = true
    }

    fun recovery(authActionListener: AuthActionListener) {
        AuthWebViewActivity.launch(getContext(), OpenFunction.FORGOT_PASSWORD, authActionListener, null, isAutoLogin)
        isAutoLogin = true
    }

    /**
     * Omits the social-login service and auto-login arguments, unlike login, register and
     * recovery.
     */
    fun openAuthWebView(openFunction: OpenFunction, authActionListener: AuthActionListener) {
        AuthWebViewActivity.launch(getContext(), openFunction, authActionListener)
    }

    /**
     * Like the other checked actions, this reports the same fixed message to the listener when no
     * user is logged in.
     */
    fun openMappingWebView(identificationListener: IdentificationListener) {
        if (!isLoggedIn()) {
            identificationListener.onMappingFailed("Please login before using function.")
            return
        }
        MappingWebViewActivity.start(getContext(), identificationListener)
    }

    fun isLoggedIn(): Boolean {
        return authManagerViewModel.isLoggedIn()
    }

    /**
     * When no user is logged in, this returns without calling logoutListener.
     */
    fun logout(logoutListener: LogoutListener? = null) {
        if (!isLoggedIn()) return
        authManagerViewModel.logout(logoutListener)
    }

    /**
     * A static request on the web-view activity, so it needs no stored context.
     */
    fun closeAuth() {
        AuthWebViewActivity.requestFinish()
    }

    /**
     * Returns the stored token as is, with no refresh, and returns null when no user is logged in.
     */
    fun getAccessToken(): String? {
        if (!isLoggedIn()) return null
        return authManagerViewModel.getStoredAccessToken()
    }

    fun getRefreshToken(): String? {
        if (!isLoggedIn()) return null
        return authManagerViewModel.getRefreshToken()
    }

    /**
     * Unlike the no-argument overload, this hands the listener to the view model, which supplies
     * the result through it.
     */
    fun getAccessToken(accessTokenListener: AccessTokenListener) {
        Timber.d("(AuthModule) ${withClassName("getValidAccessToken()")}")
        pendingAccessTokenListener = accessTokenListener
        if (!isLoggedIn()) {
            accessTokenListener.onError("Please login before using function.")
            return
        }
        authManagerViewModel.requestAccessToken(accessTokenListener)
    }

    fun getProfile(profileListener: ProfileListener) {
        if (!isLoggedIn()) {
            profileListener.onError("Please login before using function.")
            return
        }
        authManagerViewModel.fetchProfile(profileListener)
    }

    /**
     * Does not check isLoggedIn; the value comes straight from the view model.
     */
    fun getProfileCache(): ProfileModel? {
        return authManagerViewModel.getProfile()
    }

    fun forceRefreshToken(key: String, refreshTokenListener: RefreshTokenListener) {
        Timber.d("(AuthModule) ${withClassName("forceRefreshToken()")}")

        if (!isLoggedIn()) {
            refreshTokenListener.onError("Please login before using function.")
            return
        }
        // This is a substring test. For example, if keySC is "k1", then "prefix-k1" passes, while
        // "k2" fails with code 1403006.
        val isContains = key.contains(configsRepository.getConfigs().keySC)
        if (!isContains) {
            refreshTokenListener.onError("(1403006) Invalid secret key.")
            return
        }
        // Bridges the view model's success and error callbacks into the caller's listener.
        authManagerViewModel.refreshToken(
            onSuccess = { refreshTokenListener.onSuccess() },
            onError = { message -> refreshTokenListener.onError(message) }
        )
    }

    fun loginByQrCode(qrCodeLoginListener: QrCodeLoginListener) {
        if (!isLoggedIn()) {
            qrCodeLoginListener.onError("Please login before using function.")
            return
        }
        QrLoginActivity.start(getContext(), qrCodeLoginListener)
    }

    /**
     * The listener may be null. In that case a logged-out call returns with nothing reported.
     */
    fun sendQrData(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        if (!isLoggedIn()) {
            qrCodeLoginListener?.onError("Please login before using function.")
            return
        }
        authManagerViewModel.loginWithQrCode(jsonData, qrCodeLoginListener)
    }

    /**
     * The listener is stored before the login check, so it also receives binding signals that
     * arrive later through observeViewModel.
     */
    fun bindingTrueMoney(bindingTrueMoneyListener: BindingTrueMoneyListener) {
        this.bindingTrueMoneyListener = bindingTrueMoneyListener
        if (!isLoggedIn()) {
            bindingTrueMoneyListener.onBindingError("Please login before using function.")
        } else {
            // Results arrive through the three LiveData signals that observeViewModel routes to
            // the notify methods. Those observers exist only for activities passed to
            // addLifecycleOwner.
            authManagerViewModel.bindSession()
        }
    }

    fun setLocation(location: String) {
        configurationViewModel.setLocation(location)
    }

    /**
     * Does not check isLoggedIn first.
     */
    fun getExpireIn(): Int {
        return authManagerViewModel.getExpiresIn()
    }

    /**
     * Does not check isLoggedIn; the view model reports through listener.
     */
    fun getProfileJson(listener: ProfileJsonListener) {
        authManagerViewModel.fetchProfileJson(listener)
    }

    /**
     * Installs the tree on the global ExceptionLogger, not only on this object.
     */
    fun setAuthLogTree(tree: AuthLogTree) {
        ExceptionLogger.setTree(tree)
    }

    fun setLoginUrl(url: String) {
        configurationViewModel.setUrl(url)
    }

    /**
     * Sets a process-wide flag in DebugFlags.
     */
    fun setDebugging(debugging: Boolean) {
        DebugFlags.isEnabled = debugging
    }

    fun setScope(scopeList: List<String>) {
        configurationViewModel.setScopes(scopeList)
    }

    fun setClientSecret(clientSecret: String) {
        configurationViewModel.setClientSecret(clientSecret)
    }

    fun setPartnerCode(partnerCode: String?) {
        configurationViewModel.setPartnerCode(partnerCode)
    }

    fun getPartnerCode(): String? {
        return configurationViewModel.getPartnerCode()
    }

    @VisibleForTesting
    fun getContext(): Context? {
        return contextRef?.get()
    }

    @VisibleForTesting
    fun getActivity(): FragmentActivity? {
        // Returns null when no context is stored or it has been collected. Any live context stored
        // here is an AppCompatActivity, which is a FragmentActivity, so the cast succeeds.
        return getContext() as? FragmentActivity
    }

    fun checkBioInfo(): BiometricInfo {
        // The biometric calls receive getActivity's result, which may be null.
        return biometricViewModel.getBiometricInfo(getActivity())
    }

    fun setBiometricEnabled(enabled: Boolean, listener: BiometricAuthenticationListener) {
        biometricViewModel.setBiometricEnabled(getActivity(), enabled, listener)
    }

    /**
     * Reports whether a biometric token is held, by delegating to the biometric object.
     */
    fun isBiometricEnabled(): Boolean {
        return biometricViewModel.hasBiometricToken()
    }

    /**
     * Only calls generateKeysFlow on the private-key flow object; nothing else is reset here.
     */
    fun clearEasyLogin() {
        userDataViewModel.generateKeysFlow()
    }
}

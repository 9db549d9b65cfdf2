/*
 * Drives a web-based sign-in, sign-up and recovery flow. It builds the web view request for the
 * chosen screen, parses the JSON the page hands back, exchanges the received code for tokens,
 * stores them and then loads the profile. Results reach the screen only through the
 * MutableLiveData fields, which the methods set instead of returning anything. Both response
 * handlers feed one shared flow pipeline that toggles the loading state, saves tokens before
 * asking for the profile and turns any failure into an error message. The analytics methods
 * forward directly to their trackers.
 */
package auth.viewmodel

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.events.AnalyticSink
import app.auth.Auth0ModelProvider
import app.auth.AnalyticsEventTracker
import app.auth.AuthTokenExchange
import app.auth.CustomSdkSettingsProvider
import app.auth.ExchangeAuthorization
import app.auth.ProfileFlowProvider
import app.auth.RecoveryWebViewRequest
import app.auth.ScreenTracker
import app.auth.SessionCheck
import app.auth.SessionTokenStore
import app.auth.SignUpWebViewRequest
import app.auth.WebSignInUrlProvider
import auth2.AuthUtils
import auth.module.AuthClientBase
import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.LoginResponse
import com.weldalia.authentication.data.model.response.RegisterResponse
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.CustomSDKSettings
import com.weldalia.authentication.domain.model.WebViewRequestModel
import com.weldalia.authentication.presentation.OpenFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import timber.log.Timber

class AuthViewModel(private val auth0UseCase: Auth0ModelProvider,
                    private val broadcastAnalyticEventUseCase: AnalyticsEventTracker,
                    private val broadcastAnalyticScreenUseCase: ScreenTracker,
                    private val generateQueryLoginUseCase: WebSignInUrlProvider,
                    private val generateQueryRegisterUseCase: SignUpWebViewRequest,
                    private val generateQueryRecoveryUseCase: RecoveryWebViewRequest,
                    private val exchangeAuthorizationUseCase: AuthTokenExchange,
                    private val exchangeLoginCodeUseCase: ExchangeAuthorization,
                    private val saveProfileUseCase: SessionTokenStore,
                    private val internetConnectionUseCase: SessionCheck,
                    private val broadcastStateWebViewRepository: AnalyticSink,
                    private val getProfileUseCase: ProfileFlowProvider,
                    private val getCustomSDKSettingsUseCase: CustomSdkSettingsProvider) : AuthClientBase() {

    /**
     * Created on first use and then kept, so the state and codeVerifier checked in
     * handleLoginResponse come from the same model that openAuthScreen passed to the request
     * builders.
     */
    private val auth0Model: Auth0Model by lazy {
        auth0UseCase.createModel()
    }

    val webViewRequest = MutableLiveData<WebViewRequestModel>()
    val profileLoaded = MutableLiveData<Unit>()
    val errorMessage = MutableLiveData<String>()
    val loginCode = MutableLiveData<String>()
    /**
     * Holds View visibility constants: VISIBLE while a token flow is running and INVISIBLE once it
     * ends.
     */
    val loadingState = MutableLiveData<Int>()
    val uiState = MutableLiveData<Int>()
    val noInternetError = MutableLiveData<String>()
    val customSdkSettings = MutableLiveData<CustomSDKSettings>()

    /**
     * The order matters here: tokens are saved in the first flatMapMerge, so the profile flow is
     * collected only after saveSessionTokens has returned. onCompletion also runs when the flow
     * fails or is cancelled, so loading is hidden in every case. Because catch sits after onEach,
     * it also handles exceptions thrown there. It logs with the calledFrom tag, tracks a failed
     * Get_Profile and posts the message. launchIn(this) means the base class provides the
     * coroutine scope, and the method returns before any work is done.
     */
    private fun handleAuthFlow(authTokenModelFlow: Flow<AuthTokenModel>, calledFrom: String) {
        authTokenModelFlow
            .onStart {
                loadingState.value = View.VISIBLE
            }
            .onCompletion {
                loadingState.value = View.INVISIBLE
            }
            .flatMapMerge {
                saveProfileUseCase.saveSessionTokens(
                    it.rootAccessToken,
                    it.rootRefreshToken,
                    it.accessToken,
                    it.refreshToken,
                    it.expiresIn
                )
                flowOf(Unit)
            }
            .flatMapMerge {
                getProfileUseCase.getProfileFlow()
            }
            .onEach {
                broadcastAnalyticEventUseCase.trackEvent("Get_Profile", true)
                profileLoaded.value = Unit
            }
            .catch {
                Timber.e("(AuthModule) ($calledFrom) throwable : ${it.message}")
                broadcastAnalyticEventUseCase.trackEvent("Get_Profile", false)
                errorMessage.value = it.message
            }
            .launchIn(this)
    }

    /**
     * Any OpenFunction other than LOGIN and REGISTER falls through to the recovery builder.
     */
    fun openAuthScreen(openFunction: OpenFunction) {
        launch {
            // Without a connection, no query is built and only the no-internet message is posted.
            if (internetConnectionUseCase.hasInternetConnection()) {
                webViewRequest.value = when (openFunction) {
                    OpenFunction.LOGIN -> generateQueryLoginUseCase.buildWebViewRequest(auth0Model)
                    OpenFunction.REGISTER -> generateQueryRegisterUseCase.buildWebViewRequest(auth0Model)
                    else -> generateQueryRecoveryUseCase.buildWebViewRequest(auth0Model)
                }
            } else {
                noInternetError.value = "No internet access."
            }
        }
    }

    //region LOGIN
    fun handleLoginResponse(queryString: String) {
        // Malformed JSON makes Gson throw. The message is posted and the method returns before any
        // exchange starts.
        val loginResponse = try {
            Gson().fromJson(queryString, LoginResponse::class.java)
        } catch (exAuth: Exception) {
            Timber.e("(AuthModule) (exAuth) exception : ${exAuth.message}")
            errorMessage.value = exAuth.message
            return
        }
        // The response is accepted only when both fields are present and the state equals the one
        // generated for this model; a missing or different state never starts a token exchange.
        // Gson gives null for an empty response, which then fails the state check.
        if (loginResponse?.state != null && loginResponse.code != null && loginResponse.state == auth0Model.state) {
            // The code from the page is paired with the verifier kept in auth0Model, which is why
            // the lazy model must be the same one used to build the login request.
            val authTokenFlow = exchangeAuthorizationUseCase.exchangeToken(AuthUtils, auth0Model.codeVerifier, loginResponse.code)
            handleAuthFlow(authTokenFlow, calledFrom = "exAuth")
        } else {
            errorMessage.value = "State parameter does not match."
        }
    }

    //endregion
    //region REGISTER
    fun handleRegisterResponse(queryString: String, autoLogin: Boolean) {
        val registerResponse = try {
            Gson().fromJson(queryString, RegisterResponse::class.java)
        } catch (exCode: Exception) {
            Timber.e("(AuthModule) (exCode) exception : ${exCode.message}")
            errorMessage.value = exCode.message
            return
        }
        // A null response or a missing loginCode both reach the run branch. When autoLogin is
        // true, the code is exchanged at once through the shared pipeline. When it is false, the
        // code is only published for the caller to use.
        registerResponse?.loginCode?.let {
            if (autoLogin) {
                val authTokenFlow = exchangeLoginCodeUseCase.exchange(AuthUtils, it)
                handleAuthFlow(authTokenFlow, calledFrom = "exCode")
            } else {
                loginCode.value = it
            }
        } ?: run {
            errorMessage.value = "Login code does not match."
        }
    }

    //endregion
    //region FIREBASE Analytic
    fun trackScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.trackScreen(screenName)
    }

    fun trackEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.trackEvent(eventName, isSuccess)
    }

    /**
     * Packs the three values into a new AnalyticFirebaseModel and emits it to the sink. Nothing
     * here checks for empty strings.
     */
    fun sendLoadingState(url: String, screen: String, event: String) {
        broadcastStateWebViewRepository.emit(AnalyticFirebaseModel().apply {
            loadingUrl = url
            loadingScreen = screen
            loadingEvent = event
        })
    }
    //endregion

    fun loadCustomSdkSettings() {
        // Calls the provider synchronously on the calling thread and posts whatever it returns.
        customSdkSettings.value = getCustomSDKSettingsUseCase()
    }
}

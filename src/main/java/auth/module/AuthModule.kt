/*
 * Coordinates session authentication: it exchanges refresh tokens, answers access-token requests
 * after checking the token against server time, loads profiles, and runs logout, single sign-on
 * and QR login. Each operation builds a flow from an injected use case, moves upstream work to the
 * IO dispatcher where flowOn is applied, saves tokens through saveSessionTokens, records
 * analytics, and hands the pipeline to FlowLauncher with this module as scope. Results reach
 * callers through listener callbacks, three ErrorLiveData signals, and two shared flows for
 * access-revoked and forced-logout events. Session state lives in SessionRepository, which
 * clearSession wipes together with the token file.
 */
package auth.module

import app.auth.AnalyticsEventTracker
import app.auth.ErrorEventTracker
import app.auth.ExtractPayloadUseCase
import app.auth.LogoutAction
import app.auth.LogoutUseCase
import app.auth.ProfileFlowProvider
import app.auth.ProfileKeyFlowProvider
import app.auth.QrLoginUseCase
import app.auth.RefreshTokenErrorMapper
import app.auth.RefreshTokenUseCase
import app.auth.RootTokenProvider
import app.auth.ServerTimeProvider
import app.auth.SessionTokenStore
import app.auth.ValidateCaseFactory
import app.flow.FlowLauncher
import app.livedata.ErrorLiveData
import auth.SessionRepository
import auth2.AuthFileStore
import base.ScopedViewModel
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.QrCodeLoginListener
import dispatcher.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

/**
 * FlowPreview is required by flatMapMerge in handleSingleSignOn. Every FlowLauncher.launch call
 * passes this module as its scope argument; requestAccessToken is the exception, using
 * launchCoroutine with a fresh main-dispatcher scope.
 */
@FlowPreview
class AuthModule(
    private val fileExternal: AuthFileStore,
    private val broadcastAnalyticEventUseCase: AnalyticsEventTracker,
    private val broadcastRefreshTokenEventUseCase: ErrorEventTracker,
    private val currentLocalTimeUseCase: ServerTimeProvider,
    private val extractPayloadUseCase: ExtractPayloadUseCase,
    private val getProfileUseCase: ProfileFlowProvider,
    private val getProfileJsonUseCase: ProfileKeyFlowProvider,
    private val logoutUseCase: LogoutUseCase,
    private val refreshAccessTokenUseCase: RefreshTokenUseCase,
    private val saveProfileUseCase: SessionTokenStore,
    private val singleSignOnUseCase: RootTokenProvider,
    private val qrLoginUseCase: QrLoginUseCase,
    private val validateJwtUseCase: ValidateCaseFactory,
    private val sessionRepository: SessionRepository,
    private val checkRefreshTokenErrorUseCase: RefreshTokenErrorMapper,
    private val deleteSilentLoginAccountUseCase: LogoutAction,
    private val coroutineDispatcher: CoroutineDispatchers,
) : ScopedViewModel() {

    /**
     * Only bindSession fires these. refreshSuccessSignal fires after tokens from a successful
     * exchange are saved. alreadyLoggedInSignal fires when the failure message is exactly
     * "already". errorMessageSignal carries any other failure message, which may be null.
     */
    private val refreshSuccessSignal = ErrorLiveData<Unit>()
    private val alreadyLoggedInSignal = ErrorLiveData<Unit>()
    private val errorMessageSignal = ErrorLiveData<String>()

    /**
     * Created with no replay and no buffer, so emit suspends until every current subscriber has
     * received the value, and a value emitted while nobody collects is lost. Callers only get the
     * read-only SharedFlow view.
     */
    private val mutableFlowAccessRevoked: MutableSharedFlow<Unit> = MutableSharedFlow()
    private val publicFlowAccessRevoked: SharedFlow<Unit> = mutableFlowAccessRevoked

    /**
     * Emitted after clearSession when the session is ended from outside: an auto-logout message
     * during single sign-on, or a refresh failure mapped to AccountRemoved or Revoked.
     */
    private val mutableFlowForceLogout: MutableSharedFlow<Unit> = MutableSharedFlow()
    private val publicFlowForceLogout: SharedFlow<Unit> = mutableFlowForceLogout

    /**
     * Reads the server time, which may be null, and lets the factory classify the stored token
     * against it. This runs on the IO dispatcher so the caller's main-dispatcher coroutine is not
     * held, and it logs the case's message at warning level.
     */
    private suspend fun checkTokenValidity(): ValidateCase =
        withContext(coroutineDispatcher.ioDispatcher()) {
            val milliSecond: Long? = currentLocalTimeUseCase.serverTime
            val validateCase: ValidateCase =
                validateJwtUseCase.createValidateCase(milliSecond)
            Timber.w("(AuthModule) validateCase : " + validateCase.message)
            return@withContext validateCase
        }

    /**
     * The cleanup lambda, which deletes the token file and records a successful Logout event, is
     * handed to SessionRepository.clear, so that method decides when it runs. Called on logout, on
     * an INVALID token, on a single sign-on auto-logout, and on revoked or removed refresh tokens.
     */
    private fun clearSession() {
        sessionRepository.clear {
            fileExternal.deleteTokenFile()
            broadcastAnalyticEventUseCase.trackEvent(
                "Logout",
                true
            )
        }
    }

    fun getRefreshSuccessSignal(): ErrorLiveData<Unit> = refreshSuccessSignal

    fun getAlreadyLoggedInSignal(): ErrorLiveData<Unit> = alreadyLoggedInSignal

    fun getErrorMessageSignal(): ErrorLiveData<String> = errorMessageSignal

    fun getForceLogoutFlow() = publicFlowForceLogout

    fun getAccessRevokedFlow() = publicFlowAccessRevoked

    fun bindSession() {
        Timber.d("(AuthModule) bindingTrueMoney()")
        // A missing refresh token becomes an empty string rather than skipping the request, so the
        // exchange use case decides how to reject it.
        val oldRefreshToken: String = sessionRepository.refreshToken ?: ""
        // Unlike refreshToken, this pipeline applies no flowOn, and it reports through the
        // LiveData signals instead of callbacks.
        FlowLauncher.launch(
            refreshAccessTokenUseCase.exchangeRefreshToken(oldRefreshToken)
                .onEach { authModel ->
                    saveProfileUseCase.saveSessionTokens(
                        accessToken = authModel.accessToken,
                        refreshToken = authModel.refreshToken,
                        expireIn = authModel.expiresIn
                    )

                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Refresh_Token",
                        isSuccess = true
                    )
                    refreshSuccessSignal.value = Unit
                }
                .catch { throwable ->
                    val message: String? = throwable.message
                    // This is an exact string match: a failure whose message is "already" is
                    // treated as an existing login, not as an error.
                    if (message == "already") {
                        alreadyLoggedInSignal.value = Unit
                    } else {
                        errorMessageSignal.value = message
                    }
                },
            this
        )
    }

    fun getStoredAccessToken(): String? = sessionRepository.accessToken

    fun getRefreshToken(): String? = sessionRepository.refreshToken

    fun getExpiresIn(): Int = sessionRepository.expireIn

    fun requestAccessToken(listener: AccessTokenListener) {
        // This coroutine runs in a new CoroutineScope on the main dispatcher rather than in this
        // module's own scope.
        FlowLauncher.launchCoroutine(CoroutineScope(coroutineDispatcher.mainDispatcher())) {
            val validateCase: ValidateCase = checkTokenValidity()
            when (validateCase) {
                // VALID returns the stored access token; if the repository holds none, the
                // listener gets MESSAGE_EMPTY_ACCESS.
                ValidateCase.VALID ->
                    sessionRepository.accessToken?.let(listener::onSuccess)
                        ?: listener.onError("MESSAGE_EMPTY_ACCESS")
                // EXPIRE refreshes first and then re-reads the repository, so the listener
                // receives the token the exchange just saved. Refresh failures are passed through
                // unchanged, possibly null.
                ValidateCase.EXPIRE -> {
                    refreshToken(
                        {
                            sessionRepository.accessToken?.let(listener::onSuccess)
                                ?: listener.onError("MESSAGE_EMPTY_ACCESS")
                        },
                        listener::onError
                    )
                }

                // INVALID wipes the session before reporting. Any other case only reports its
                // message and leaves stored tokens in place.
                ValidateCase.INVALID -> {
                    clearSession()
                    listener.onError(validateCase.message)
                }

                else -> listener.onError(validateCase.message)
            }
        }
    }

    /**
     * Both success and failure record Get_Profile_More with the outcome. A null listener still
     * gets the analytics event.
     */
    fun fetchProfile(listener: ProfileListener?) {
        Timber.d("(AuthModule) getProfile()")
        FlowLauncher.launch(
            getProfileUseCase.getProfileFlow()
                .onEach { profileModel ->
                    listener?.onSuccess(profileModel)
                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Get_Profile_More",
                        isSuccess = true
                    )
                }
                .catch { throwable ->
                    listener?.onError(throwable.message)
                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Get_Profile_More",
                        isSuccess = false
                    )
                },
            this
        )
    }

    fun fetchProfileJson(listener: ProfileJsonListener?) {
        Timber.d("(AuthModule) getProfile()")
        // Because flowOn comes before onEach, only the profile-key source moves to IO; listener
        // callbacks and tracking run downstream in the collector's context.
        FlowLauncher.launch(
            getProfileJsonUseCase.profileKeyFlow
                .flowOn(coroutineDispatcher.ioDispatcher())
                .onEach { result ->
                    listener?.onSuccess(result)
                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Get_Profile_More",
                        isSuccess = true
                    )
                }
                .catch { throwable ->
                    listener?.onError(throwable.message)
                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Get_Profile_More",
                        isSuccess = false
                    )
                },
            this
        )
    }

    /**
     * For example, a logged-in user whose stored profile has a null payload sub, or who has no
     * stored profile at all, triggers extractPayload. The repository is then read again instead of
     * returning localProfile, so any profile written during extraction is returned.
     */
    fun getProfile(): ProfileModel? {
        val localProfile: ProfileModel? = sessionRepository.profile
        val sub: String? = localProfile?.payload?.sub
        if (isLoggedIn() && sub == null) {
            extractPayloadUseCase.extractPayload()
        }
        return sessionRepository.profile
    }

    /**
     * Logged in means the stored access token is non-null and non-empty; its expiry is not checked
     * here.
     */
    fun isLoggedIn(): Boolean {
        val accessToken: String? = sessionRepository.accessToken
        return accessToken != null && accessToken.isNotEmpty()
    }

    fun logout(listener: LogoutListener?) {
        Timber.d("(AuthModule) logout()")
        // The server response is ignored and errors are only logged. Because catch sits before
        // onCompletion, the session is cleared and onCompleted is called whether the request
        // succeeds or fails. onCompletion also runs if the pipeline is cancelled.
        FlowLauncher.launch(
            logoutUseCase.observeLogout()
                .flowOn(coroutineDispatcher.ioDispatcher())
                .onEach {
                    // the logout response itself is not used
                }
                .catch { throwable ->
                    Timber.e("(AuthModule) (logout) throwable : ${throwable.message}")
                }
                .onCompletion {
                    clearSession()
                    listener?.onCompleted()
                },
            this
        )
    }

    fun handleSingleSignOn() {
        // For each root token emitted, exchanges its root refresh token (an empty string if
        // absent) and pairs the root token with the resulting auth token. flatMapMerge lets
        // several exchanges run concurrently rather than one after another.
        FlowLauncher.launch(
            singleSignOnUseCase.observeRootToken()
                .flatMapMerge {
                    val oldRefreshToken: String = it.rootRefreshToken ?: ""
                    refreshAccessTokenUseCase.exchangeRefreshToken(oldRefreshToken)
                        .flatMapMerge { model ->
                            flow<Pair<RootTokenModel, AuthTokenModel>> {
                                emit(
                                    it to model
                                )
                            }
                        }
                }
                .flowOn(coroutineDispatcher.ioDispatcher())
                .onEach { pair ->
                    saveProfileUseCase.saveSessionTokens(
                        pair.first.rootAccessToken, pair.first.rootRefreshToken,
                        pair.second.accessToken, pair.second.refreshToken, pair.second.expiresIn
                    )
                    // By this point all five values from the pair have been saved, root tokens
                    // first. Both events are recorded as successes.
                    broadcastAnalyticEventUseCase.trackEvent("Refresh_Token", true)
                    broadcastAnalyticEventUseCase.trackEvent("Get_Profile", true)

                    // Success is signalled on the access-revoked flow; this emit suspends until
                    // current subscribers have taken the value.
                    mutableFlowAccessRevoked.emit(Unit)
                }
                .catch { throwable ->
                    Timber.e("(AuthModule) (sso) throwable : ${throwable.message}")
                    // Failures are matched on exact message text. Any message other than the three
                    // below is only logged, leaving the session and both flows untouched.
                    when (throwable.message) {
                        "This parser value from old version",
                        "Parser data case user allow permission have login session" -> {
                            // For these two messages, the tokens already in the repository are
                            // written back unchanged. The same signal as a successful exchange is
                            // then sent.
                            saveProfileUseCase.saveSessionTokens(
                                sessionRepository.rootAccessToken, sessionRepository.rootRefreshToken,
                                sessionRepository.accessToken, sessionRepository.refreshToken,
                                sessionRepository.expireIn
                            )
                            mutableFlowAccessRevoked.emit(Unit)
                        }
                        "This auto logout because other application logout" -> {
                            // A logout in another application ends this session too: clear it,
                            // then notify force-logout subscribers.
                            clearSession()
                            mutableFlowForceLogout.emit(Unit)
                        }
                    }
                },
            this
        )
    }

    fun refreshToken(
        onSuccess: () -> Unit,
        onError: (String?) -> Unit,
    ) {
        // As in bindSession, an absent refresh token is sent as an empty string.
        val oldRefreshToken: String = sessionRepository.refreshToken ?: ""
        FlowLauncher.launch(
            refreshAccessTokenUseCase.exchangeRefreshToken(oldRefreshToken)
                .flowOn(coroutineDispatcher.ioDispatcher())
                .onStart {
                    // The attempt event is recorded when collection starts, before the exchange
                    // request is made.
                    broadcastRefreshTokenEventUseCase.trackError(
                        eventName = "refresh_token_attempt"

                    )
                }
                .onEach { authModel ->
                    saveProfileUseCase.saveSessionTokens(
                        accessToken = authModel.accessToken,
                        refreshToken = authModel.refreshToken,
                        expireIn = authModel.expiresIn
                    )

                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Refresh_Token",
                        isSuccess = true
                    )
                    broadcastRefreshTokenEventUseCase.trackError(
                        eventName = "refresh_token_success"
                    )
                    // onSuccess is called only after the new tokens are saved, which
                    // requestAccessToken relies on when it re-reads the access token.
                    onSuccess()
                }
                .catch { throwable ->
                    Timber.e("(AuthModule) refreshToken throwable : ${throwable.message}")
                    broadcastAnalyticEventUseCase.trackEvent(
                        eventName = "Refresh_Token",
                        isSuccess = false
                    )
                    // A null message is parsed as an empty string, but callers of onError still
                    // receive the raw, possibly null, throwable message.
                    val message: String = throwable.message ?: ""
                    Timber.e("(AuthModule) refreshToken throwable : $message")
                    // AccountRemoved and Revoked both end the session and force logout;
                    // AccountRemoved also deletes the silent-login account first. Any other result
                    // is reported as refresh_token_fail and keeps the session.
                    when (val error = checkRefreshTokenErrorUseCase.parseError(message)) {
                        is RefreshTokenError.AccountRemoved -> {
                            deleteSilentLoginAccountUseCase.invoke()
                            clearSession()
                            broadcastRefreshTokenEventUseCase.trackError(
                                eventName = "refresh_token_revoke",
                                error.errorCode,
                                error.errorMessage
                            )
                            // Force logout is emitted before onError, and emit waits for current
                            // subscribers, so onError is delayed until they have received it.
                            mutableFlowForceLogout.emit(Unit)
                            onError(throwable.message)
                        }

                        is RefreshTokenError.Revoked -> {
                            clearSession()
                            broadcastRefreshTokenEventUseCase.trackError(
                                eventName = "refresh_token_revoke",
                                error.errorCode,
                                error.errorMessage
                            )
                            mutableFlowForceLogout.emit(Unit)
                            onError(throwable.message)
                        }

                        else -> {
                            broadcastRefreshTokenEventUseCase.trackError(
                                eventName = "refresh_token_fail",
                                error.errorCode,
                                error.errorMessage
                            )
                            onError(throwable.message)
                        }
                    }
                },
            this
        )
    }

    fun loginWithQrCode(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        FlowLauncher.launch(
            flow = qrLoginUseCase.loginWithQr(jsonData)
                .flowOn(coroutineDispatcher.ioDispatcher())
                .onEach { result ->
                    Timber.i("(AuthModule) sending api success : $result")
                    // The result is only logged; the listener's onSuccess carries no data.
                    qrCodeLoginListener?.onSuccess()
                }.catch {
                    Timber.i("(AuthModule) sending error")
                    // The throwable is not passed on: the listener's onError receives a fixed
                    // empty message, and the failure is logged only at info level.
                    qrCodeLoginListener?.onError("")
                },
            scope = this
        )
    }
}

/*
 * Gives a caller an access token through a callback. get checks the stored token against the
 * server time and passes the current token on at once when it is valid. When it has expired, get
 * blocks while refreshToken exchanges the refresh token on the IO dispatcher, saves the new pair
 * and reports it. Other cases report an error. get stores the callback in a field before any
 * branch runs, and refreshToken reports through that field.
 */
package com.vellelia.truelifelogin.authentication

import android.content.Context
import app.auth.ValidateCaseFactory
import app.di.DataModule
import app.di.ProviderModule
import app.di.UseCaseModule
import core.DispatcherFactory
import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.authentication.presentation.AuthManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.singleOrNull
import timber.log.Timber

@Deprecated("This class is deprecated, Class will be remove in future release")
class AuthTokensManager(private val context: Context?) {

    @Deprecated("")
    interface TokenCallback {
        @Deprecated("")
        fun onTokenReceived(accessToken: String?)

        @Deprecated("")
        fun onTokenError(errorMessage: String?, isRevoke: Boolean)
    }

    /**
     * Each collaborator is built from its module factory on first access, so the VALID path never
     * creates the refresh, parser or logout objects.
     */
    private val unitSignals by lazy { ProviderModule.createUnitSignals() }
    private val analytics by lazy { ProviderModule.createErrorEventTracker() }
    private val eventTracker by lazy { ProviderModule.createAnalyticsEventTracker() }
    private val sessionManager by lazy { DataModule.createSessionRepository() }
    private val expiryStore by lazy { UseCaseModule.createServerTimeProvider() }
    private val refreshUseCase by lazy { UseCaseModule.createRefreshTokenUseCase() }
    private val tokenRepository by lazy { UseCaseModule.createSessionTokenStore() }
    private val validateUseCase: ValidateCaseFactory by lazy { UseCaseModule.createValidateJwtUseCase() }
    private val dispatchers by lazy { DispatcherFactory.coroutineDispatcher() }
    private val errorParser by lazy { UseCaseModule.createRefreshTokenErrorMapper() }
    private val logoutHandler by lazy { UseCaseModule.createLogoutAction() }


    /**
     * Set by get and never cleared, so a later get replaces the receiver for every result after
     * it.
     */
    private var callback: TokenCallback? = null

    // singleOrNull(): a revoked or removed account ends the flow without emitting, after its callback
    private suspend fun refreshToken() =
        refreshUseCase.exchangeRefreshToken(sessionManager.refreshToken ?: "")
            .map { model ->
                tokenRepository.saveSessionTokens(
                    accessToken = model.accessToken,
                    refreshToken = model.refreshToken,
                    expireIn = model.expiresIn
                )
                // Runs only after saveSessionTokens returns, so the new tokens are stored before
                // anything is signalled or reported.
                unitSignals.emitFirst()
                eventTracker.trackEvent("Refresh_Token", true)
                analytics.trackError("refresh_token_success")
                // The flag is cleared on both the success and the failure path before the callback
                // fires.
                sessionManager.isValidateProcess = false
                callback?.onTokenReceived(model.accessToken)
            }.catch { throwable ->
                eventTracker.trackEvent("Refresh_Token", false)
                sessionManager.isValidateProcess = false
                // A throwable without a message becomes "", and that empty text is passed to the
                // parser and to the callbacks.
                val errorMessage = throwable.message ?: ""
                Timber.e("(AuthModule) refreshToken throwable : $errorMessage")
                // Revoked and AccountRemoved report isRevoke = true and let the flow end without
                // emitting, so get's catch blocks never run for them.
                when (val result = errorParser.parseError(errorMessage)) {
                    is RefreshTokenError.Revoked -> {
                        analytics.trackError(
                            "refresh_token_revoke",
                            result.errorCode,
                            result.errorMessage
                        )
                        callback?.onTokenError(errorMessage, true)
                    }
                    is RefreshTokenError.AccountRemoved -> {
                        analytics.trackError(
                            "refresh_token_revoke",
                            result.errorCode,
                            result.errorMessage
                        )
                        // Only AccountRemoved logs out, and it does so before the callback hears
                        // about it.
                        logoutHandler.invoke()
                        callback?.onTokenError(errorMessage, true)

                    }
                    else -> {
                        analytics.trackError("refresh_token_fail")
                        // Rethrowing lets the failure escape singleOrNull() and reach get's catch,
                        // instead of being swallowed here.
                        throw IllegalStateException(errorMessage)
                    }
                }
            }.singleOrNull()

    @Deprecated("")
    fun get(callback: TokenCallback?) {
        // Returns before storing the callback, so nothing is reported to the caller.
        if (context == null) {
            Timber.e("(AuthModule) Argument 'context' is null")
            return
        }
        // Stored before branching because refreshToken reads this field, not the parameter.
        this.callback = callback
        when (val validateCase = validateUseCase.createValidateCase(expiryStore.serverTime)) {
            ValidateCase.VALID -> {
                Timber.d("(AuthModule) verifyToken > onSuccess")
                // Passes on the token already held without a refresh; the value may be null, since
                // the callback takes String?.
                this.callback?.onTokenReceived(AuthManager.getAccessToken())
            }
            // runBlocking holds the calling thread until the refresh and its callbacks finish. The
            // success callback runs inside withContext on the IO dispatcher, while the catch
            // callbacks below run on the caller's thread.
            ValidateCase.EXPIRE -> runBlocking {
                try {
                    withContext(dispatchers.ioDispatcher()) { refreshToken() }
                } catch (e: CancellationException) {
                    // Cancellation is caught and reported like any other failure, with isRevoke =
                    // false, instead of propagating.
                    callback?.onTokenError(e.message, false)
                } catch (e: Exception) {
                    // Also receives the IllegalStateException from the parser's else branch, which
                    // carries the original error text.
                    callback?.onTokenError(e.message, false)
                }
            }
            ValidateCase.INVALID -> {
                // Only INVALID counts as revoked here; every other case reports false.
                this.callback?.onTokenError(validateCase.message, true)
            }
            else -> {
                this.callback?.onTokenError(validateCase.message, false)
            }
        }
    }
}

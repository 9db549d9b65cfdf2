/*
 * Decides, each time a root token is requested, whether a token file shared on external storage
 * should be handed to this app. Every outcome is a cold Flow that either emits the parsed
 * RootTokenModel or throws IllegalStateException when collected. Preference and session state is
 * changed as a side effect before the flow is returned. Steps run in a fixed order: migrating old
 * stored tokens, checking write permission, cleaning up stale files, writing the package file, and
 * finally reading the token file.
 */
package app.auth

import app.context.ContextProvider
import app.logging.ExceptionLogger
import auth.AuthPreferenceRepository
import auth.SessionRepository
import auth2.AuthFileStore
import auth2.AuthUtils
import auth2.TokenPreferences
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.RootTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class SingleSignOnUseCase(
    private val authUtils: AuthUtils,
    private val fileExternal: AuthFileStore,
    private val contextDataProvider: ContextProvider,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository,
    private val pref: TokenPreferences
) : RootTokenProvider {

    override fun observeRootToken(): Flow<RootTokenModel> {
        // A non-empty root refresh token still in TokenPreferences means old storage: all four
        // tokens move into SessionRepository, the preferences are cleared, and this call fails
        // without touching the file.
        if (pref.getRefreshTokenRoot().isNullOrEmpty()
                .not()
        ) {
            sessionRepository.apply {
                rootAccessToken = pref.getAccessTokenRoot()
                rootRefreshToken = pref.getRefreshTokenRoot()
                accessToken = pref.getAccessTokenClient()
                refreshToken = pref.getRefreshTokenClient()
            }
            authPreferenceRepository.isFirstLaunch = true
            pref.clearTokens()
            return flow { throw (IllegalStateException("This parser value from old version")) }
        }

        // Setting isRegistered here lets a later call that finds no valid file and has a client
        // refresh token clear the flag and fail with its own message.
        if (authUtils.hasWritePermission(contextDataProvider.context).not()) {
            authPreferenceRepository.isRegistered = true
            return flow {
                throw (IllegalStateException("Not allow permission"))
            }
        }

        // isFirstLaunch is read before it is set to true below, so both the deletion check and the
        // package write see the value from before this call.
        val isFirstLaunch = authPreferenceRepository.isFirstLaunch
        val refreshTokenClient = sessionRepository.refreshToken
        val refreshTokenRoot = sessionRepository.rootRefreshToken

        if (shouldClearRootToken(isFirstLaunch)) {
            Timber.e("(AuthModule) SSO Case : Deleted file root token. because all application deleted")
            fileExternal.deleteTokenFile()
        }

        if (!isFirstLaunch) {
            authPreferenceRepository.isFirstLaunch = true
            fileExternal.writePackageFile()
        }

        val isTokenValid = fileExternal.hasValidTokenFile()

        if (isTokenValid) {
            try {
                val tokenJson = fileExternal.readTokenFile()

                val model = Gson().fromJson(
                    tokenJson,
                    RootTokenModel::class.java
                )

                // The file model is emitted when this app has no client refresh token, or when the
                // file's root refresh token differs from the session's. Matching tokens fail,
                // since the session already holds that token. A null model from Gson makes both
                // emitting branches throw on collection.
                return when {
                    refreshTokenClient.isNullOrEmpty() -> {
                        Timber.i("(AuthModule) SSO Case : Auto refresh token because. other application is login")
                        flow { model?.let { emit(it) }
                            ?: throw (IllegalStateException("Can't parser json model")) }
                    }

                    model?.rootRefreshToken != refreshTokenRoot -> {
                        Timber.i("(AuthModule) SSO Case : Refresh token with case other application forgot password or change user")
                        flow { model?.let { emit(it) } ?: throw (IllegalStateException("Can't parser json model")) }
                    }

                    else -> flow { throw (IllegalStateException("This token it have availability")) }
                }
            } catch (ex: Exception) {
                // This catch only covers reading and parsing; exceptions inside the returned flows
                // are raised when collected, not here.
                ExceptionLogger.logHandledException(
                    Exception(ex.localizedMessage),
                    mapOf("Key" to "SingleSingOnUseCase", "Value" to "(Exception) ${ex.localizedMessage}")
                )
                return flow { throw (IllegalStateException("Single sign on is exception")) }
            }
        } else {
            return when {
                refreshTokenClient.isNullOrEmpty() -> {
                    flow { throw (IllegalStateException("This access token client is empty")) }
                }

                authPreferenceRepository.isRegistered -> {
                    authPreferenceRepository.isRegistered = false
                    flow { throw (IllegalStateException("Parser data case user allow permission have login session")) }
                }

                else -> {
                    flow { throw (IllegalStateException("This auto logout because other application logout")) }
                }
            }
        }
    }

    /**
     * Example: not first install, no package file, valid token file, package data present gives
     * false, so the token file is kept.
     */
    private fun shouldClearRootToken(isFirstInstall: Boolean): Boolean {
        return (!isFirstInstall && fileExternal.hasPackageFile() && fileExternal.hasValidTokenFile())
                || (!isFirstInstall && !fileExternal.hasPackageFile() && fileExternal.hasValidTokenFile() && fileExternal.isPackageDataMissing())
    }
}

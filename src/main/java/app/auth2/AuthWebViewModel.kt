/*
 * Drives an authentication web view screen. It checks connectivity before publishing a web view
 * request built from a lazily created model, and it exchanges the stored refresh token for new
 * tokens and saves them. It also forwards screen, event and page-load analytics. Results reach the
 * UI only through the MutableLiveData fields, whose Int values are View visibility constants for
 * the progress and success indicators. Work runs as coroutines launched in this object's own
 * scope.
 */
package app.auth2

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.auth.Auth0ModelProvider
import app.auth.AnalyticsEventTracker
import app.auth.RefreshTokenUseCase
import app.auth.ScreenTracker
import app.auth.SessionCheck
import app.auth.SessionTokenStore
import app.auth.ThaiIdWebViewRequest
import app.events.AnalyticSink
import auth.SessionRepository
import auth.module.AuthClientBase
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.WebViewRequestModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

class AuthWebViewModel(
	private val auth0UseCase: Auth0ModelProvider,
	private val broadcastAnalyticEventUseCase: AnalyticsEventTracker,
	private val broadcastAnalyticScreenUseCase: ScreenTracker,
	private val generateQueryMappingUseCase: ThaiIdWebViewRequest,
	private val refreshAccessTokenUseCase: RefreshTokenUseCase,
	private val saveProfileUseCase: SessionTokenStore,
	private val internetConnectionUseCase: SessionCheck,
	private val sessionRepository: SessionRepository,
	private val broadcastStateWebViewRepository: AnalyticSink,
) : AuthClientBase() {

	/**
	 * Created on first use inside loadWebViewRequest and reused for every later request.
	 */
	private val auth0Model by lazy {
		auth0UseCase.createModel()
	}
	val webViewRequest = MutableLiveData<WebViewRequestModel>()
	val refreshCompleted = MutableLiveData<Unit>()
	val errorMessage = MutableLiveData<String>()
	val refreshState = MutableLiveData<Int>()
	val successState = MutableLiveData<Int>()
	val connectionMessage = MutableLiveData<String>()

	fun loadWebViewRequest() {
		this.launch {
			val hasInternet = internetConnectionUseCase.hasInternetConnection()
			if (hasInternet) {
				this@AuthWebViewModel.webViewRequest.value = generateQueryMappingUseCase.buildWebViewRequest(
					this@AuthWebViewModel.auth0Model
				)
			} else {
				// When offline, only this message is published; webViewRequest keeps its previous
				// value.
				connectionMessage.value = "No internet access."
			}
		}
	}

	fun updateSuccessState(url: String?) {

		// A null URL changes nothing. For ".../success?code=1" the success view becomes INVISIBLE;
		// any other URL makes it VISIBLE.
		url?.run {
			if (url.contains("success?")) {
				successState.value = View.INVISIBLE
			} else {
				successState.value = View.VISIBLE
			}
		}
	}
	fun refreshAccessToken() {
		val refreshToken = sessionRepository.refreshToken ?: ""
		// onCompletion runs after both success and failure, so the progress indicator is hidden
		// either way. Because catch sits downstream of onEach, a failure while saving tokens is
		// also reported as a failed refresh, with its message.
		refreshAccessTokenUseCase.exchangeRefreshToken(refreshToken).onStart {
			refreshState.value = View.VISIBLE
		}.onCompletion {
			refreshState.value = View.INVISIBLE
		}.onEach {
			// the first two parameters keep their default values
			saveProfileUseCase.saveSessionTokens(
				accessToken = it.accessToken,
				refreshToken = it.refreshToken,
				expireIn = it.expiresIn)
			broadcastAnalyticEventUseCase.trackEvent("Refresh_Token", true)
			// Observers are signalled only after the new tokens have been saved and the event
			// tracked.
			refreshCompleted.value = Unit
		}.catch {
			broadcastAnalyticEventUseCase.trackEvent("Refresh_Token", false)
			errorMessage.value = it.message
		}.launchIn(this)
	}
	fun trackScreen(screenName: String) {
		broadcastAnalyticScreenUseCase.trackScreen(screenName)
	}
	fun trackEvent(eventName: String, isSuccess: Boolean) {
		broadcastAnalyticEventUseCase.trackEvent(eventName, isSuccess)
	}

	fun broadcastWebViewState(url: String, screen: String, event: String) {
		// Packs the page-load details into one model and emits it to the sink.
		AnalyticFirebaseModel().apply {
			this.loadingUrl = url
			this.loadingScreen = screen
			this.loadingEvent = event
		}.also {
			this.broadcastStateWebViewRepository.emit(it)
		}
	}
}

/*
 * Shows a WebView screen for account mapping and reports the result to a listener that start
 * stores in the companion. Setting up the web view attaches observers to the view model and then
 * asks it for the first request, whose URL and headers are loaded into the web view. Page
 * callbacks from the base class feed back into the view model: a finished page updates the confirm
 * button's visibility, and MAPPING_SUCCESS starts a token refresh. The outcome (success after the
 * refresh, already mapped, failed or cancelled) goes to the listener, and every outcome except
 * cancel also closes the screen.
 */
package com.weldalia.authentication.presentation.identification

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.ViewModelLazy
import app.auth2.AuthWebViewModel
import app.di.ActivityViewModelStoreProvider
import app.di.ViewModelFactoryProducer
import app.logging.ExceptionLogger
import com.weldalia.authentication.presentation.BaseAuthWebView
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.NextFunction
import timber.log.Timber

class MappingWebViewActivity : BaseAuthWebView() {

    /**
     * Built lazily on first access, using the factory function from ViewModelInitializer.
     */
    private val viewModel: AuthWebViewModel by ViewModelLazy(
        AuthWebViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProducer(ViewModelInitializer.instance)
    )

    companion object {
        // Held in the companion, so it is shared by every instance and replaced by each later
        // start call. Cleared when the screen finishes.
        private var listener: IdentificationListener? = null

        fun start(context: Context?, identificationListener: IdentificationListener) {
            // With a null context nothing starts, and any earlier listener stays in place.
            context?.apply {
                listener = identificationListener
                val intent = Intent(this, MappingWebViewActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun observeViewModel() {
        // A connection message is shown as a toast and closes the screen without telling the
        // listener.
        viewModel.connectionMessage.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            finish()
        }

        viewModel.webViewRequest.observe(this) { request ->
            Timber.i("(AuthModule) request : $request")
            activityBaseWebViewBinding.webView.loadUrl(request.url, request.header)
        }

        viewModel.successState.observe(this) { visibility ->
            activityBaseWebViewBinding.btnConfirm.visibility = visibility
        }

        viewModel.refreshState.observe(this) { visibility ->
            activityBaseWebViewBinding.webViewProgressbar.visibility = visibility
        }

        // Success is reported only after the token refresh completes, not when the page signals
        // MAPPING_SUCCESS.
        viewModel.refreshCompleted.observe(this) {
            listener?.onMappingSuccess()
            finish()
        }

        // A null message is reported as "failed".
        viewModel.errorMessage.observe(this) { errorMessage ->
            listener?.onMappingFailed(errorMessage ?: "failed")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared only on a real finish, so a recreated instance still finds it in
        // the shared companion field.
        if (isFinishing) listener = null
    }

    override fun configureWebView(webView: WebView) {
        // The observers must be in place before the request load, so that the request it emits
        // reaches the web view.
        observeViewModel()
        viewModel.loadWebViewRequest()
    }

    override fun onCancel() {
        // Cancel is reported to the listener, but this method does not finish the screen.
        listener?.onMappingCancel()
    }

    override fun onNextFunction(protocol: String, queryString: String, next: NextFunction?) {
        // A null or unlisted value is ignored.
        when (next) {
            NextFunction.MAPPING_SUCCESS -> viewModel.refreshAccessToken()
            NextFunction.MAPPING_ALREADY -> {
                listener?.onMappingAlready()
                finish()
            }
            NextFunction.MAPPING_FAIL -> {
                listener?.onMappingFailed("failed")
                finish()
            }
            else -> Unit
        }
    }

    override fun onPageFinished(url: String?) {
        // The progress bar is hidden on every finished page, and refreshState can show it again
        // later.
        activityBaseWebViewBinding.webViewProgressbar?.setVisibility(View.INVISIBLE)

        viewModel.updateSuccessState(url)
    }

    override fun onWebViewError(errorCode: Int, errorMessage: String) {
        ExceptionLogger.logHandledException(
            Exception("Mapping WebView error."),
            "onWebViewError",
            "$errorCode : $errorMessage"
        )
    }

    override fun trackEvent(
        url: String,
        screen: String,
        event: String,
    ) {
        // The tracking callbacks only forward their arguments to the view model.
        viewModel.broadcastWebViewState(
            url,
            screen,
            event
        )
    }

    override fun trackScreen(screen: String) {
        viewModel.trackScreen(screen)
    }

    override fun trackEventResult(event: String, isSuccess: Boolean) {
        viewModel.trackEvent(event, isSuccess)
    }

    override fun onWebViewSslError(handler: SslErrorHandler?, error: SslError?) {
        // The SSL error is only logged, and the handler is neither proceeded nor cancelled here.
        ExceptionLogger.logHandledException(
            Exception("Mapping WebView error."),
            "onWebViewSslError",
            error?.primaryError.toString()
        )
    }

}

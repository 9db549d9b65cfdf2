/*
 * Contract for turning an Auth0Model's state and code challenge into a web view request.
 */
package app.auth

import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.WebViewRequestModel

interface WebViewRequestBuilder {
    fun buildWebViewRequest(auth0Model: Auth0Model): WebViewRequestModel
}

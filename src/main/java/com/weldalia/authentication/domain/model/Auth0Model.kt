/*
 * Holds the PKCE verifier, state and challenge for an authorization request, with the challenge
 * method defaulting to S256.
 */
package com.weldalia.authentication.domain.model

data class Auth0Model(
    var codeVerifier: String = "",
    var state: String = "",
    var codeChallenge: String = "",
    val codeMethod: String = "S256"
)

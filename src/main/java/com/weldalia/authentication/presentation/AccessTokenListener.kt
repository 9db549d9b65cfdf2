/*
 * Receives an access token on success, or an error message.
 */
package com.weldalia.authentication.presentation

interface AccessTokenListener {
    fun onSuccess(accessToken: String)
    fun onError(message: String?)
}

/*
 * The outcome of a token refresh: success with no value, or an error message.
 */
package com.weldalia.authentication.presentation

interface RefreshTokenListener {
    fun onSuccess()
    fun onError(message: String?)
}

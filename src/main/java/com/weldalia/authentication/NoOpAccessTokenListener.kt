/*
 * An access token listener that ignores both success and error callbacks.
 */
package com.weldalia.authentication

import com.weldalia.authentication.presentation.AccessTokenListener

class NoOpAccessTokenListener : AccessTokenListener {
    override fun onSuccess(accessToken: String) = Unit
    override fun onError(message: String?) = Unit
}

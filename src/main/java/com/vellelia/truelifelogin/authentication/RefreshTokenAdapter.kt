/*
 * Adapts the SDK refresh callbacks to the caller's listener: success reads the new token from
 * AuthManager, and both paths replace null with an empty string.
 */
package com.vellelia.truelifelogin.authentication

import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.RefreshTokenListener

class RefreshTokenAdapter(
    private val listener: TrueIDInterface.RefreshTokenListener
) : RefreshTokenListener {

    override fun onSuccess() {
        listener.onSuccess(
            AuthManager.getAccessToken().orEmpty()
        )
    }

    override fun onError(message: String?) {
        listener.onError(
            message = message.orEmpty()
        )
    }
}

/*
 * Bridges the SDK's access-token callbacks to the caller's VerifyListener, sending a delivered
 * token to onVerifySuccess and the nullable error message to onVerifyFailed.
 */
package com.vellelia.truelifelogin.authentication

import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.weldalia.authentication.presentation.AccessTokenListener

class AccessTokenAdapter(
    private val listener: VerifyListener
) : AccessTokenListener {

    override fun onSuccess(accessToken: String) {
        listener.onVerifySuccess(accessToken)
    }

    override fun onError(message: String?) {
        listener.onVerifyFailed(
            message = message
        )
    }
}

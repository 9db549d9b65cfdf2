/*
 * Translates the SDK's binding callbacks into the caller's binding listener, which has no separate
 * already-bound case.
 */
package com.vellelia.truelifelogin.authentication

import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.BindingTrueMoneyListener

class BindingTrueMoneyAdapter(
    private val listener: TrueIDInterface.BindingTrueMoneyListener
) : BindingTrueMoneyListener {

    override fun onBindingSuccess() {
        listener.onBindingSuccess(
            AuthManager.getAccessToken()
        )
    }

    /**
     * An account that was already bound is reported as success too, so the caller cannot tell the
     * two cases apart.
     */
    override fun onBindingAlready() {
        listener.onBindingSuccess(
            AuthManager.getAccessToken()
        )
    }

    override fun onBindingError(message: String?) {
        listener.onBindingError(message)
    }
}

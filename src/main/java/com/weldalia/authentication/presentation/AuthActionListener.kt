/*
 * Tells the caller how a login ended: success, an error with a message, or cancel.
 */
package com.weldalia.authentication.presentation

interface AuthActionListener {
    fun onLoginSuccess()
    fun onLoginError(message: String?)
    fun onLoginCancel()
}

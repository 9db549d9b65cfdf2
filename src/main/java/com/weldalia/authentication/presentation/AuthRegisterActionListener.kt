package com.weldalia.authentication.presentation

/**
 * Receives the login code when the register or recovery page is opened without auto login.
 */
interface AuthRegisterActionListener : AuthActionListener {
    fun onRetrievedLoginCode(loginCode: String?)
}

/*
 * Called when logout completes; the call carries neither a result nor an error.
 */
package com.weldalia.authentication.presentation

interface LogoutListener {
    fun onCompleted()
}

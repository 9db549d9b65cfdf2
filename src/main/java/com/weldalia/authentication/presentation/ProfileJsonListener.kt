/*
 * Receives the profile as JSON text on success, or an error message.
 */
package com.weldalia.authentication.presentation

interface ProfileJsonListener {
    fun onSuccess(json: String)
    fun onError(message: String?)
}

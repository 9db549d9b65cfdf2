/*
 * The outcome of a QR code login: success, an error with a message, or cancel.
 */
package com.weldalia.authentication.presentation

interface QrCodeLoginListener {
    fun onSuccess()
    fun onError(message: String?)
    fun onCancel()
}

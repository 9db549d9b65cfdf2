/*
 * The outcome of a binding: bound now, already bound, or failed.
 */
package com.weldalia.authentication.presentation

interface BindingTrueMoneyListener {
    fun onBindingSuccess()
    fun onBindingAlready()
    fun onBindingError(message: String?)
}

/*
 * The outcome of a mapping: success, already mapped, failure with a message, or cancel.
 */
package com.weldalia.authentication.presentation

interface IdentificationListener {
    fun onMappingSuccess()
    fun onMappingAlready()
    fun onMappingFailed(message: String?)
    fun onMappingCancel()
}

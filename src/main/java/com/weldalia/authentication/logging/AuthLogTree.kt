package com.weldalia.authentication.logging

/**
 * Set by the host with AuthManager.setAuthLogTree; receives the exceptions the SDK handles itself.
 */
interface AuthLogTree {
    fun recordHandledException(exception: Exception, attributes: Map<String, Any>)
}

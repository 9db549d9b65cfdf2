package com.weldalia.authentication.domain.model

/**
 * code and message are the HTTP (or SDK) code and message; errorCode and errorMessage the
 * server's own error. Every field has a default, so absent keys keep it.
 */
data class ErrorData(
    val code: String? = null,
    val message: String? = null,
    val errorCode: String = "",
    val errorMessage: String = ""
) {
    constructor(code: Int, message: String?, errorCode: String, errorMessage: String) :
        this(code.toString(), message, errorCode, errorMessage)
}

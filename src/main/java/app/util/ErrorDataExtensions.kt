/*
 * Parses a possibly null JSON string into ErrorData with Gson; if parsing throws, it logs the
 * exception and keeps the raw text, or a fixed fallback text, as the message.
 */
package app.util

import app.logging.ExceptionLogger
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorData

fun String?.toErrorData() : ErrorData {
    return try {
        Gson().fromJson(this, ErrorData::class.java)
    } catch (exception: Exception) {
        ExceptionLogger.logHandledException(
            exception = exception,
            message = "ErrorData",
            value = "toErrorData"
        )
        ErrorData(message = this ?: "An Unknown error")
    }
}

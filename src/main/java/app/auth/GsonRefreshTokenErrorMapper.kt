/*
 * Parses a refresh token error JSON string with Gson and sorts it by error code into revoked,
 * account-removed or general errors. Any exception while parsing or reading the result is logged
 * and turned into a general error that keeps the raw input.
 */
package app.auth

import app.logging.ExceptionLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.authentication.domain.model.RefreshTokenError

class GsonRefreshTokenErrorMapper : RefreshTokenErrorMapper {

    override fun parseError(errorMessage: String): RefreshTokenError {
        return try {
            val data = Gson().fromJson<ErrorData>(errorMessage, object : TypeToken<ErrorData>() {}.type)
            // For example "4053" yields Revoked and "1400019" yields AccountRemoved; any unlisted
            // code falls through to GeneralError.
            when (data.errorCode) {
                "1024",
                "4053",
                "1400034",
                "1403001",
                -> RefreshTokenError.Revoked(data.errorCode, data.errorMessage)

                "1400019" -> RefreshTokenError.AccountRemoved(
                    data.errorCode,
                    data.errorMessage,
                )

                else ->
                    RefreshTokenError.GeneralError(data.errorCode, data.errorMessage)
            }
        } catch (e: Exception) {
            ExceptionLogger.logHandledException(e, "CheckRefreshTokenErrorUseCase", "CheckRefreshTokenErrorUseCase failed")
            // The fallback pairs the code "999999" with the unparsed input as its message.
            RefreshTokenError.GeneralError(
                "999999",
                errorMessage,
            )
        }
    }

    companion object
}

package app.util

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.weldalia.authentication.data.model.response.ErrorResponse
import com.weldalia.authentication.domain.model.ErrorData
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Only a 400 reply has its body parsed for a server error code and message. Any other status
 * carries just the HTTP code and message, with empty error fields.
 */
fun <T> Response<T>.toErrorJson(): String {
    return if (this.code() == 400) {
        if (this.errorBody() != null) {
            // string() reads the error body up to its end, so the body cannot be read again after
            // this.
            // An empty or non-JSON body gives null, so only the HTTP code and message are kept.
            val errorResponse = try {
                Gson().fromJson(this.errorBody()!!.string(), ErrorResponse::class.java)
            } catch (ex: JsonParseException) {
                null
            }
            Gson().toJson(ErrorData(this.code(), this.message(), errorResponse?.error?.code ?: "", errorResponse?.error?.message ?: ""))
        } else {
            Gson().toJson(ErrorData(this.code(), this.message(), "", ""))
        }
    } else {
        Gson().toJson(ErrorData(this.code(), this.message(), "", ""))
    }
}

// Converts the string to a text/plain RequestBody
fun String.toRequestBody(): RequestBody {
    return toRequestBody("text/plain".toMediaTypeOrNull())
}

// For unboxing the generic value
fun <T> Response<T>.unwrapBody(): T {
    // Throws IllegalStateException with the error JSON as its message. This also happens when a
    // successful reply has no body.
    if (isSuccessful) {
        return body() ?: throw IllegalStateException(toErrorJson())
    } else {
        throw IllegalStateException(toErrorJson())
    }
}

/*
 * A Gson model for an error body nested under "error"; every field stays null when its key is
 * absent.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error") val error: Error? = null
) {
    data class Error(
        @SerializedName("code") val code: String? = null,
        @SerializedName("message") val message: String? = null
    )
}

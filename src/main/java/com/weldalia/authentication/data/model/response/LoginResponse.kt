/*
 * A Gson model carrying a nullable code and state, each null when absent.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("code") val code: String? = null,
    @SerializedName("state") val state: String? = null
)

package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * loginCode stays null when missing from the JSON.
 */
data class RegisterResponse(
    @SerializedName("login_code") val loginCode: String? = null
)

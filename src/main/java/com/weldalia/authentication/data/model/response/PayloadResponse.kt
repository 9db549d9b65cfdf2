package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * a data class of PayloadResponse
 * @param sub a sub
 * @param deviceId a deviceId
 * @param exp an exp
 * @param trustedOwner an trustedOwner
 */

data class PayloadResponse(
    @SerializedName("sub")
    val sub: String? = null,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("exp")
    val exp: Int? = null,
    @SerializedName("trusted_owner")
    val trustedOwner: String? = null
)

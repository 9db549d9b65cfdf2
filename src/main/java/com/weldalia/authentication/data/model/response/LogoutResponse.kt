package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * LogoutResponse
 * @property status a status after use the logout service
 * @property uid an userID
 * @property clientId a clientId
 * @property deviceId a deviceId
 */
data class LogoutResponse(
    @SerializedName("status")
    val status: Boolean? = null,
    @SerializedName("uid")
    val uid: Int? = null,
    @SerializedName("client_id")
    val clientId: Int? = null,
    @SerializedName("device_id")
    val deviceId: String? = null
)

/*
 * Carries one silent-login tracking event, and its SerializedName annotations map each field to a
 * snake_case JSON key.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so fields that are never set are written by Gson as
 * empty strings instead of being dropped as nulls would be.
 */
data class SilentLoginTrackEventModel(
    @SerializedName("event") val event: String = "",
    @SerializedName("app_name") val appName: String = "",
    @SerializedName("language") val language: String = "",
    @SerializedName("page_name") val pageName: String = "",
    @SerializedName("sso_id") val ssoId: String = "",
    @SerializedName("error_desc") val errorDesc: String = "",
    @SerializedName("error_code") val errorCode: String = ""
)

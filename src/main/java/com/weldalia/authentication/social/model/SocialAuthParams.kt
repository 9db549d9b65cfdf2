/*
 * Gson-serializable holder for the provider name passed to social authentication.
 */
package com.weldalia.authentication.social.model

import com.google.gson.annotations.SerializedName

data class SocialAuthParams(
    @SerializedName("provider")
    val provider: String // String: provider name.
)

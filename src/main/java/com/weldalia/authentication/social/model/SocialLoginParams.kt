/*
 * Serializable social login outcome: Success adds a token and Error an error code, each setting
 * status to a fixed string.
 */
package com.weldalia.authentication.social.model

import com.google.gson.annotations.SerializedName

/**
 * The private constructor lets only the nested subclasses extend this class, so status takes only
 * their values.
 */
abstract class SocialLoginParams private constructor(
    @SerializedName("provider")
    val provider: String?,
    @SerializedName("status")
    val status: String
) {
    class Success(
        provider: String?,
        @SerializedName("token")
        val token: String?
    ) : SocialLoginParams(provider, "success")

    class Error(
        provider: String?,
        @SerializedName("error_code")
        val errorCode: String?
    ) : SocialLoginParams(provider, "error")
}

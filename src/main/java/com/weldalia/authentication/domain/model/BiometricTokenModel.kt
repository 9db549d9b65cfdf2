/*
 * Gson model with one read-only biometric token string that starts empty.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class BiometricTokenModel {
    @SerializedName("biometric_token")
    val biometricToken: String = ""
}

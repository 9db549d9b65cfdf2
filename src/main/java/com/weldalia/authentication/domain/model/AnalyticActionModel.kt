/*
 * Carries an analytics action that Gson maps from JSON: a name, plus lists of reasons and of
 * status codes.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class AnalyticActionModel(@SerializedName("name") val name: String,
                               @SerializedName("reason") val reason: ArrayList<String>,
                               @SerializedName("status_code") val statusCode: ArrayList<StatusCode>) {
    /**
     * Every parameter has a default, so a StatusCode can be built with no arguments.
     */
    data class StatusCode(
            @SerializedName("code") val code: Int? = null,
            @SerializedName("msg") val message: String? = null)
}

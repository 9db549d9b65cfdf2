/*
 * Open, mutable Gson model of a screen, action and category, each starting as an empty string.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

open class AnalyticsModel {
    @SerializedName("screens")
    var screens = ""
    @SerializedName("action")
    var action = ""
    @SerializedName("category")
    var category = ""
}

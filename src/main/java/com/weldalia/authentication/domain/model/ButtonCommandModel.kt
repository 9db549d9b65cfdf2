/*
 * Gson model of back and close button values, both defaulting to empty strings when not supplied.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class ButtonCommandModel(
    @SerializedName("back_btn")
    val backButton: String = "",
    @SerializedName("close_btn")
    val closeButton: String = ""
)

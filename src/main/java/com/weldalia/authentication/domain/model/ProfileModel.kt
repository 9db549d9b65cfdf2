/*
 * Describes a user profile read from JSON: each @SerializedName ties a property to its JSON key,
 * and several keys differ from the property name, such as exp to tokenExp and thaiid_link to
 * thaiIdLink.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Each of the three sections is nullable and defaults to null, so callers must null-check before
 * reading any nested field.
 */
data class ProfileModel(
    @SerializedName("payload")
    var payload: Payload? = null,
    @SerializedName("more")
    var more: MoreModel? = null,
    @SerializedName("ascend")
    var ascend: AscendModel? = null
) {
    /**
     * Unlike the other nested models, these properties are var, so they can be changed after
     * construction; the exp value is held as an Int.
     */
    data class Payload(
        @SerializedName("sub")
        var sub: String? = null,
        @SerializedName("exp")
        var tokenExp: Int? = null,
        @SerializedName("trusted_owner")
        var trustedOwner: String? = null,
        @SerializedName("device_id")
        var deviceId: String? = null
    )

    /**
     * Every field is an optional String, and regDate is kept as raw text rather than parsed into a
     * date type.
     */
    data class MoreModel(
        @SerializedName("avatar")
        val avatar: String? = null,

        @SerializedName("display_name")
        val displayName: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("login_by_account")
        val loginByAccount: String? = null,

        @SerializedName("mobile")
        val mobile: String? = null,

        @SerializedName("reg_date")
        val regDate: String? = null,

        @SerializedName("thaiid_link")
        val thaiIdLink: String? = null,

        @SerializedName("bio")
        val bio: String? = null

    )

    /**
     * Timestamps are Long values, and status is the only non-nullable field in the profile,
     * defaulting to 0.
     */
    data class AscendModel(
        @SerializedName("tmnId")
        val tmnId: String? = null,

        @SerializedName("createdAt")
        val createdAt: Long? = null,

        @SerializedName("updatedAt")
        val updatedAt: Long? = null,

        @SerializedName("status")
        val status: Int = 0

    )
}

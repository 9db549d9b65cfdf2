/*
 * Maps a JSON profile response onto Kotlin objects through Gson's SerializedName keys, with nested
 * classes mirroring the JSON nesting. Every property has a default, so a key absent from the JSON
 * keeps that default.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("uid") val uid: Int? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("login_by_account") val loginByAccount: String? = null,
    @SerializedName("reg_date") val regDate: String? = null,
    @SerializedName("trueid") val trueId: TrueId? = null,
    @SerializedName("refs") val refs: Refs? = null,
    @SerializedName("avatar") val avatar: String? = null
) {
    /**
     * Each level is nullable, so callers reach deep values through safe calls, such as
     * refs?.trueCorpData?.trueIdData?.thaiIdLink.
     */
    data class Refs(
        @SerializedName("truecorp") val trueCorpData: TrueCorpData? = null,
        @SerializedName("ascend") val ascendData: AscendData? = null
    ) {
        data class TrueCorpData(
            @SerializedName("trueid") val trueIdData: TrueIdData? = null
        )

        data class TrueIdData(
            @SerializedName("thaiid_link") val thaiIdLink: String? = null
        )

        data class AscendData(
            @SerializedName("truemoney") val trueMoneyData: TrueMoneyData? = null
        )

        /**
         * Unlike the other fields, status is a non-null Int that defaults to 0. The timestamps are
         * Longs, while reg_date is kept as a String.
         */
        data class TrueMoneyData(
            @SerializedName("created_at") val createdAt: Long? = null,
            @SerializedName("status") val status: Int = 0,
            @SerializedName("tmn_id") val tmnId: String? = null,
            @SerializedName("updated_at") val updatedAt: Long? = null
        )
    }

    /**
     * This is a plain class rather than a data class, so two instances with equal fields are not
     * equal and it has no copy method.
     */
    class TrueId(
        @SerializedName("mobile") val mobile: String? = null,
        @SerializedName("email") val email: String? = null
    )
}

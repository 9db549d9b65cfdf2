package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * The remote configuration as ConfigsModelRepositoryImpl flattens it: the "identity" fields at the
 * root, then "sc" from "sdk", "scanner" from "qr", "partner", and the computed "whitelist_url".
 * Every field has a default, so a missing key keeps it.
 */
data class ConfigsModel(
    @SerializedName("web_sign_in_url")
    val webSignInUrl: String = "",
    @SerializedName("web_sign_up_url")
    val webSignUpUrl: String = "",
    @SerializedName("web_recovery_url")
    val webRecoveryUrl: String = "",
    @SerializedName("web_verify_thai_id_url")
    val webVerifyThaiIdUrl: String = "",
    @SerializedName("api_get_token_url")
    val apiGetTokenUrl: String = "",
    @SerializedName("api_revoke_url")
    val apiRevokeUrl: String = "",
    @SerializedName("api_get_user_info_url")
    val apiGetUserInfoUrl: String = "",
    @SerializedName("api_auth_qr_code")
    val apiAuthQrCode: String = "",
    @SerializedName("api_silent_token_url")
    val apiSilentTokenUrl: String = "",
    @SerializedName("api_revoke_silent_token_url")
    val apiRevokeSilentTokenUrl: String = "",
    @SerializedName("api_jwk_url")
    val apiJwkUrl: String = "",
    /**
     * A host name for the NTP request, not a URL.
     */
    @SerializedName("api_ntp_time_url")
    val apiNtpTimeUrl: String = "",
    @SerializedName("kid_android")
    val kidAndroid: String = "",
    @SerializedName("default_scope")
    val defaultScope: String = "",
    @SerializedName("sc")
    val keySC: String = "",
    @SerializedName("scanner")
    val scanner: ScannerGroup? = null,
    @SerializedName("partner")
    val partner: Partner = Partner(),
    @SerializedName("whitelist_url")
    val whitelistUrl: List<String> = emptyList()
) {
    data class ScannerGroup(
        @SerializedName("scanner_th")
        val scannerTh: Scanner? = null,
        @SerializedName("scanner_en")
        val scannerEn: Scanner? = null
    ) {
        data class Scanner(
            @SerializedName("scan_message")
            val scanMessage: String? = null,
            @SerializedName("confirm_header")
            val confirmHeader: String? = null,
            @SerializedName("confirm_message")
            val confirmMessage: String? = null,
            @SerializedName("confirm_button")
            val confirmButton: String? = null
        )
    }

    /**
     * "{id}" in each customer url stands for the user's sub.
     */
    data class Partner(
        @SerializedName("api_get_subscriber_customer")
        val apiGetSubscriberCustomer: String = "",
        @SerializedName("api_get_binding_customer")
        val apiGetBindingCustomer: String = "",
        @SerializedName("api_get_subscriptions_customer")
        val apiGetSubscriptionsCustomer: String = "",
        @SerializedName("web_checkout_url")
        val webCheckoutUrl: String = ""
    )
}

package com.weldalia.authentication.domain.model

/**
 * Settings of the auth screen: the back and close buttons are hidden when their flag is true.
 */
data class CustomSDKSettings(
    var isHiddenBackLoginButton: Boolean = false,
    var isHiddenCloseLoginButton: Boolean = false
)

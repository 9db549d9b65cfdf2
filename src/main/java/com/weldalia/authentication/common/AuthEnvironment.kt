package com.weldalia.authentication.common

/**
 * value is the text stored in the preferences and given in trueid_client_environment.
 */
enum class AuthEnvironment(val value: String) {
    ALPHA("alpha"), STAGING("staging"), PRODUCTION("production")
}

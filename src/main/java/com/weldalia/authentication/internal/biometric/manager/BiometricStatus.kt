package com.weldalia.authentication.internal.biometric.manager

/**
 * Whether biometric authentication can be used: available, none enrolled, or not at all.
 */
enum class BiometricStatus {
    BIOMETRIC_SUCCESS, BIOMETRIC_DISABLE, BIOMETRIC_FALSE
}

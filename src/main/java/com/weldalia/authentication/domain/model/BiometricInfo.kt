/*
 * Three-way biometric result: FALSE, SUCCESS or DISABLE.
 */
package com.weldalia.authentication.domain.model

enum class BiometricInfo {
    FALSE, SUCCESS, DISABLE
}

/*
 * Declares building a ValidateCase from a current time that may be null.
 */
package app.auth

import com.weldalia.authentication.domain.usecase.ValidateCase

interface ValidateCaseFactory {
    fun createValidateCase(currentTime: Long?): ValidateCase
}

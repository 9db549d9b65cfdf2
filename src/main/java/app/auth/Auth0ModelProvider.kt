/*
 * Contract for creating an Auth0Model that holds fresh authorization request values.
 */
package app.auth

import com.weldalia.authentication.domain.model.Auth0Model

interface Auth0ModelProvider {
    fun createModel(): Auth0Model
}

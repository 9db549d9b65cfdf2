/*
 * Exposes logout as a flow of responses for callers to collect.
 */
package app.auth

import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

interface LogoutUseCase {
    fun observeLogout(): Flow<LogoutResponse>
}

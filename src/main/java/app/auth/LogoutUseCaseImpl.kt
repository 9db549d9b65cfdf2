/*
 * Hands the repository's logout flow straight back, adding no mapping, filtering or error
 * handling.
 */
package app.auth

import auth.LogoutRepository
import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

class LogoutUseCaseImpl(private val logoutRepository: LogoutRepository) : LogoutUseCase {
    override fun observeLogout(): Flow<LogoutResponse> {
        return logoutRepository.logout()
    }
}

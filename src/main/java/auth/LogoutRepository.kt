package auth

import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

/**
 * Logout as a flow of the revoke response.
 */
interface LogoutRepository {
    fun logout(): Flow<LogoutResponse>
}

package auth

import com.weldalia.authentication.data.model.response.LogoutResponse
import kotlinx.coroutines.flow.Flow

/**
 * Logout as a flow; the type allows a null element.
 */
interface LogoutRepository {
    fun logout(): Flow<LogoutResponse?>
}

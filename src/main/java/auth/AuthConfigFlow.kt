package auth

import kotlinx.coroutines.flow.Flow

/**
 * Supplies remote configuration as flows of raw strings.
 */
interface AuthConfigFlow {
    fun getFlowForEnvironment(environment: String): Flow<String>
    fun getFlow(): Flow<String>
}

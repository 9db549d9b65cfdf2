/*
 * Wraps two RemoteConfigApi calls as cold flows: each collection makes one call and emits its
 * single string result, and nothing runs until collected.
 */
package auth

import app.auth.api.RemoteConfigApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AuthConfigFlowImpl(
    private val configAuthorizationInterface: RemoteConfigApi
) : AuthConfigFlow {

    override fun getFlowForEnvironment(environment: String): Flow<String> = flow {
        emit(configAuthorizationInterface.getEnvironmentConfig(environment))
    }

    override fun getFlow(): Flow<String> = flow {
        emit(configAuthorizationInterface.getGaConfig())
    }
}

package app.auth

import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow

/**
 * The flow emits the biometric token model parsed from the token.
 */
interface BiometricTokenFlowProvider {
    fun getBiometricToken(token: String): Flow<BiometricTokenModel>
}

package app.auth

import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow

/**
 * The flow emits null when no biometric token model exists for the token.
 */
interface BiometricTokenFlowProvider {
    fun getBiometricToken(token: String): Flow<BiometricTokenModel?>
}

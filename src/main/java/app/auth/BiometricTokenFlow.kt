/*
 * Parses a JSON string into a biometric token model eagerly, at call time, and emits it as a
 * one-item flow.
 */
package app.auth

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class BiometricTokenFlow : BiometricTokenFlowProvider {
    override fun getBiometricToken(token: String): Flow<BiometricTokenModel> = flowOf(Gson().fromJson<BiometricTokenModel>(token, BiometricTokenModel::class.java))
}

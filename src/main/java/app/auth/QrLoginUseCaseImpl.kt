/*
 * Passes the QR data straight to the repository and returns its flow unchanged.
 */
package app.auth

import auth.QrLoginRepository
import kotlinx.coroutines.flow.Flow

class QrLoginUseCaseImpl(private val qrLoginRepository: QrLoginRepository) : QrLoginUseCase {
    override fun loginWithQr(qrData: String): Flow<String> =
        qrLoginRepository.loginByQrCode(qrData)
}

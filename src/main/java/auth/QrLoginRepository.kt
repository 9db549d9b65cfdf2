/*
 * Declares a QR-code login whose result arrives as a flow of text.
 */
package auth

import kotlinx.coroutines.flow.Flow

interface QrLoginRepository {
    fun loginByQrCode(qrData: String): Flow<String>
}

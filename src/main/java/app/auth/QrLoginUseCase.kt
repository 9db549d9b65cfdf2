/*
 * Contract for logging in with scanned QR data, returning a flow of strings.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface QrLoginUseCase {
    fun loginWithQr(qrData: String): Flow<String>
}

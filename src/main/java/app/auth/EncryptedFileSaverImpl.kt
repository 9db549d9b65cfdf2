/*
 * Encrypts the given text with the crypto helper, then writes the resulting bytes to the named
 * file through file storage. It returns whatever the storage write reports.
 */
package app.auth

import app.context.ContextProvider
import app.crypto.Crypto
import app.storage.FileStorage

internal class EncryptedFileSaverImpl(
    private val cryptography: Crypto,
    private val contextDataProvider: ContextProvider,
    private val fileSecurity: FileStorage
) : EncryptedFileSaver {
    override fun saveEncrypted(fileName: String, decryptedData: String) : Boolean {
        // The encrypted result is converted to bytes here; the plain text never reaches the
        // storage call.
        val encryptedBytes = cryptography.encryptWithCryptLib(decryptedData).toByteArray()
        return fileSecurity.writeFile(contextDataProvider, fileName, encryptedBytes)

    }
}

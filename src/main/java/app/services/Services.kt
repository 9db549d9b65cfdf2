/*
 * Hands out the Crypto and FileStorage objects through lazy holders. Each holder runs its provider
 * lambda on first access and caches the result, using Kotlin's default synchronized lazy mode.
 */
package app.services

import app.crypto.Crypto
import app.storage.FileStorage
import com.weldalia.authentication.internal.dataencryption.utils.crypt.CryptLibImpl

internal object Services {

    private object CryptLibProvider {
        val instance: () -> CryptLibImpl =
            { CryptLibImpl() }
    }

    private object CryptoProvider {
        val instance: () -> Crypto =
            { Crypto }
    }

    private object FileStorageProvider {
        val instance: () -> FileStorage =
            { FileStorage }
    }

    private val cryptLibLazy = lazy(CryptLibProvider.instance)

    private val cryptoLazy = lazy(CryptoProvider.instance)

    private val fileStorageLazy = lazy(FileStorageProvider.instance)

    fun getCrypto(): Crypto {
        // Yields the same Crypto object a direct reference would, because the provider lambda
        // returns the singleton itself.
        return cryptoLazy.value
    }

    fun getFileStorage(): FileStorage {
        return fileStorageLazy.value
    }
}

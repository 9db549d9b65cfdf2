/*
 * Encrypts and decrypts strings in two ways. The first uses DESede in ECB mode under a key derived
 * from a fixed string, with the ciphertext carried as Base64. The second hands the data, with a
 * fixed second argument, to CryptLibImpl. Each call builds its key and cipher afresh, so calls
 * share no state. decrypt only accepts output from encrypt, and decryptWithCryptLib only accepts
 * output from encryptWithCryptLib.
 */
package app.crypto

import android.util.Base64
import com.weldalia.authentication.internal.dataencryption.utils.crypt.CryptLibImpl
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

internal object Crypto {

    // SHA-1 digest zero-padded to the 24 bytes a DESede key needs.
    private fun deriveKey(): SecretKey {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-1")
        val digestBytes =
            digest.digest("73646b616e6474727565696".toByteArray())
        val bytes192key = Arrays.copyOf(digestBytes, 24)
        return SecretKeySpec(bytes192key, "DESede")
    }

    fun encrypt(
        data: String
    ): String {
        val cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey())
        // Base64.DEFAULT adds line breaks and a trailing newline, and decrypt decodes with the
        // same flag, which ignores them.
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.DEFAULT)
    }

    fun decrypt(
        data: String
    ): String {
        val plain = Base64.decode(data.toByteArray(), Base64.DEFAULT)
        val cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, deriveKey())
        return cipher.doFinal(plain).toString(charset = Charsets.UTF_8)
    }

    fun encryptWithCryptLib(
        data: String
    ): String {
        return CryptLibImpl().encrypt(
            data,
            "yeOM4WImML"
        )
    }

    fun decryptWithCryptLib(
        data: String
    ): String {
        return CryptLibImpl().decrypt(
            data,
            "yeOM4WImML"
        )
    }
}

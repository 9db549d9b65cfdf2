/*
 * A one-method contract for saving text to a file in encrypted form.
 */
package app.auth

fun interface EncryptedFileSaver {
    fun saveEncrypted(fileName: String, decryptedData: String) : Boolean
}

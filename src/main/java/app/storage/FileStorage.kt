/*
 * Writes, reads and checks files in the files directory supplied by a ContextProvider, and reads
 * bundled assets. Paths are built by joining that directory and the file name with a slash.
 * Reading falls back to the asset of the same name on any exception. Writing reports its failures
 * as false instead of throwing.
 */
package app.storage

import androidx.annotation.VisibleForTesting
import app.context.ContextProvider
import timber.log.Timber
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

internal object FileStorage {

    fun writeFile(
        contextDataProvider: ContextProvider,
        fileName: String,
        byteArray: ByteArray
    ): Boolean {
        try {
            val file = resolveFile(
                contextDataProvider.getFilesDirPath(),
                fileName
            )
            // The append flag false truncates any existing file, so each write replaces its
            // content. The use block closes the stream even if write throws.
            BufferedOutputStream(
                FileOutputStream(
                    file,
                    false
                )
            ).use { bos ->
                bos.write(byteArray)
                bos.flush()
            }
            Timber.d("Created $fileName file success.")
            // Returns true only when the file now holds at least one byte, so writing an empty
            // array returns false.
            return file.exists() && file.length() > 0
        } catch (e: FileNotFoundException) {
            Timber.e("read FileNotFoundException : $e")
            return false
        } catch (e: IOException) {
            Timber.e("read IOException : $e")
            return false
        }
    }

    // Falls back to the bundled asset of the same name when the local file cannot be read.
    fun readFile(
        contextDataProvider: ContextProvider,
        fileName: String
    ): String {
        return try {
            resolveFile(
                contextDataProvider.getFilesDirPath(),
                fileName
            )
                .inputStream()
                .bufferedReader()
                .use { it.readText() }
        } catch (e: FileNotFoundException) {
            Timber.e("read FileNotFoundException : $e")
            readAsset(contextDataProvider, fileName)
        } catch (e: IOException) {
            Timber.e("read IOException : $e")
            readAsset(contextDataProvider, fileName)
        } catch (e: Exception) {
            Timber.e("read Exception : $e")
            readAsset(contextDataProvider, fileName)
        }
    }

    fun readAsset(
        contextDataProvider: ContextProvider,
        fileName: String
    ): String {
        // Exceptions propagate from here, so readFile's fallback throws when the asset is absent
        // as well.
        return contextDataProvider
            .getAssets()
            .open(fileName)
            .bufferedReader()
            .use { it.readText() }
    }

    fun fileExists(
        contextDataProvider: ContextProvider,
        fileName: String?
    ): Boolean {
        return resolveFile(
            contextDataProvider.getFilesDirPath(),
            fileName
        )
            .exists()
    }

    @VisibleForTesting
    fun resolveFile(
        path: String,
        fileName: String?
    ): File {
        // A null fileName becomes the literal name "null", so path "/data/files" gives
        // "/data/files/null".
        return File("$path/$fileName")
    }
}

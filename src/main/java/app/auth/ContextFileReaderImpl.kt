/*
 * Returns a file's text, preferring a stored file with that name and falling back to the bundled
 * asset of the same name when no stored file exists.
 */
package app.auth

import app.context.ContextProvider
import app.storage.FileStorage

internal class ContextFileReaderImpl(
    private val contextDataProvider: ContextProvider,
    private val fileSecurity: FileStorage,
) : ContextFileReader {
    override fun readFile(fileName: String): String {
        if (fileSecurity.fileExists(contextDataProvider, fileName)) {
            return fileSecurity.readFile(contextDataProvider, fileName)
        }
        return fileSecurity.readAsset(contextDataProvider, fileName)
    }
}

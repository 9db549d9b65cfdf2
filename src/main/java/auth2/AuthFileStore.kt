/*
 * Keeps an encrypted token file and per-package marker files on shared storage, each of which can
 * live in either of two roots: the public Documents directory or the app's own external Documents
 * directory. Writes go to the public location first and fall back to the app-specific one only
 * when that write throws. Reads and existence checks look at both locations. Paths come from the
 * appFolder and packageName held by AuthPreferenceRepository, and every path lookup creates
 * missing directories as a side effect. Package markers are pruned whenever they are listed.
 */
package auth2

import android.content.Context
import android.os.Environment
import androidx.annotation.VisibleForTesting
import app.context.ContextProvider
import app.crypto.Crypto
import auth.AuthPreferenceRepository
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.RootTokenModel
import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class AuthFileStore(
    private val contextDataProvider: ContextProvider,
    private val authPreferenceRepository: AuthPreferenceRepository
) {

    fun isPackageDataMissing(): Boolean {
        // Listing also deletes markers of uninstalled packages. Because && stops at the first
        // non-empty list, the external directory is scanned and pruned only when no installed
        // package is found in the public one.
        return listInstalledPublicPackages(contextDataProvider.context).isEmpty() &&
            listInstalledExternalPackages(contextDataProvider.context).isEmpty()
    }

    fun hasPackageFile(): Boolean {
        // Checks only this app's own marker. The external path is resolved, and its directories
        // created, only when the public marker is absent.
        return getPublicPackageFile(authPreferenceRepository.packageName).exists() ||
            getExternalPackageFile(authPreferenceRepository.packageName).exists()
    }

    /**
     * Reports whether either token copy exists with content. It does not read or decrypt the file,
     * so a copy that cannot be decrypted still counts.
     */
    fun hasValidTokenFile(): Boolean {
        // Public
        val fileToken: File = getPublicTokenFile()
        var isCacheExist: Boolean = fileToken.exists()

        // An empty file is deleted and does not count; the other copy may still be valid.
        if (isCacheExist && fileToken.length() == 0L) {
            deleteFile(fileToken)
            isCacheExist = false
        }

        // External
        val altFileToken: File = getExternalTokenFile()
        var isAltCacheExist: Boolean = altFileToken.exists()

        if (isAltCacheExist && altFileToken.length() == 0L) {
            deleteFile(altFileToken)
            isAltCacheExist = false
        }

        return isCacheExist || isAltCacheExist
    }

    fun writePackageFile() {
        // Public
        try {
            val fileCache: File = getPublicPackageFile(authPreferenceRepository.packageName)
            // The marker's content is the write time in epoch milliseconds; the existence checks
            // only look at whether the file is there.
            fileCache.writeText(System.currentTimeMillis().toString())

            Timber.i("(AuthModule) writeFile \"${fileCache.name}\" is created") // -- Logging
        } catch (ex: Exception) {
            // External, only when the public file could not be written
            try {
                val altFileCache: File = getExternalPackageFile(authPreferenceRepository.packageName)
                altFileCache.writeText(System.currentTimeMillis().toString())

                // Logged at error level with the original exception, since reaching this line
                // means the public write failed.
                Timber.e(ex, "(AuthModule) writeAltFile \"${altFileCache.name}\" is created") // -- Logging
            } catch (ioex: IOException) {
                Timber.e(ioex, "(AuthModule) writeFile IOException : $ioex") // -- Logging
            } catch (altEx: Exception) {
                Timber.e(altEx, "(AuthModule) writeFile Exception : $altEx") // -- Logging
            }
        }
    }

    /**
     * Removes both copies, since a token may have been written to either location.
     */
    fun deleteTokenFile() {
        deleteFile(getPublicTokenFile())
        deleteFile(getExternalTokenFile())
    }

    fun readTokenFile(): String {
        var cacheResult: String = ""

        // Public
        lateinit var fileToken: File

        try {
            fileToken = getPublicTokenFile()
            cacheResult = fileToken.readText() // -- Read File
            // Any failure here, including a decrypt error on a file that exists, falls through to
            // the external copy instead of returning.
            return Crypto.decrypt(cacheResult) // -- Decrypt Text
        } catch (ex: Exception) {
            Timber.e(ex, "(AuthModule) readFile Exception : $ex") // -- Logging
        }

        // External, only when the public file could not be read
        lateinit var altFileToken: File

        // Every failure of the external read or decrypt is logged and becomes an empty string, so
        // callers get the same result for a missing token and an unreadable one.
        return try {
            altFileToken = getExternalTokenFile()
            cacheResult = altFileToken.readText() // -- Read File
            Crypto.decrypt(cacheResult) // -- Decrypt Text
        } catch (ex: FileNotFoundException) {
            Timber.e("(AuthModule) readFile FileNotFoundException : $ex") // -- Logging
            ""
        } catch (ex: IOException) {
            Timber.e("(AuthModule) readFile IOException : $ex") // -- Logging
            ""
        } catch (ex: Exception) {
            Timber.e("(AuthModule) readFile Exception : $ex") // -- Logging
            ""
        }
    }

    /**
     * Serializes the three values plus the stored packageName as JSON through RootTokenModel,
     * encrypts that text, then writes it to one location.
     */
    fun writeTokenFile(clientId: String, rootAccessToken: String, rootRefreshToken: String) {
        val gson: Gson = Gson()
        val rootTokenModel: RootTokenModel = RootTokenModel()
        var tokenCache: String

        try {
            // Set Data
            rootTokenModel.packageName = authPreferenceRepository.packageName
            rootTokenModel.clientId = clientId
            rootTokenModel.rootAccessToken = rootAccessToken
            rootTokenModel.rootRefreshToken = rootRefreshToken

            // Encrypt Data
            tokenCache = gson.toJson(rootTokenModel)
            tokenCache = Crypto.encrypt(tokenCache)
        } catch (ioex: IOException) {
            Timber.e("(AuthModule) writeFileToken IOException : $ioex") // -- Logging
            // Nothing is written when serialization or encryption fails, so any existing token
            // file stays as it was.
            return
        } catch (ex: Exception) {
            Timber.e("(AuthModule) writeFileToken Exception : $ex") // -- Logging
            return
        }

        // Write Data to Public File Disk
        try {
            val fileToken: File = getPublicTokenFile()
            // writeText replaces existing content. When this succeeds, the external location is
            // not touched, and readTokenFile prefers this public copy.
            fileToken.writeText(tokenCache)
        } catch (ex: Exception) {
            Timber.e(ex, "(AuthModule) writeFileToken Exception : $ex") // -- Logging

            // Write Data to External File Disk
            try {
                val altFileToken: File = getExternalTokenFile()
                altFileToken.writeText(tokenCache)
            } catch (ioex: IOException) {
                Timber.e("(AuthModule) writeFileToken IOException : $ioex") // -- Logging
            } catch (altEx: Exception) {
                Timber.e("(AuthModule) writeFileToken Exception : $altEx") // -- Logging
            }
        }
    }

    @VisibleForTesting
    fun deleteFile(file: File) {
        // Deleting a file that does not exist has no effect, and the log line is written in every
        // case.
        file.delete()
        Timber.i("(AuthModule) deleteFile \"${file.name}\" is deleted") // -- Logging
    }

    @VisibleForTesting
    fun getPublicFile(path: String): File {
        // Resolves path under the shared public Documents directory and creates it as a directory
        // when it is absent, so callers can place files inside it.
        val dir: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), path)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        return dir
    }

    @VisibleForTesting
    fun getExternalFile(path: String): File {
        val context: Context = contextDataProvider.context
        // Same as getPublicFile, but rooted in this app's own Documents directory on external
        // storage, which the system removes along with the app.
        val dir: File = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), path)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        return dir
    }

    @VisibleForTesting
    fun getPublicPackageFile(appPackageName: String): File {
        // appFolder and the literal package are joined without a separator, so appFolder must end
        // with one. For example, with appFolder x/ the marker for package p is
        // Documents/x/package/p.
        val packageDir: String = "${authPreferenceRepository.appFolder}package"
        return File(getPublicFile(packageDir), appPackageName)
    }

    @VisibleForTesting
    fun getExternalPackageFile(appPackageName: String): File {
        val packageDir: String = "${authPreferenceRepository.appFolder}package"
        return File(getExternalFile(packageDir), appPackageName)
    }

    @VisibleForTesting
    fun getPublicTokenFile(): File = File(getPublicFile(authPreferenceRepository.appFolder), ".token")

    @VisibleForTesting
    fun getExternalTokenFile(): File = File(getExternalFile(authPreferenceRepository.appFolder), ".token")

    @VisibleForTesting
    fun listInstalledPublicPackages(context: Context): List<String> {
        val fileList = mutableListOf<String>()

        try {
            // listFiles returns null when the directory cannot be listed, which leaves the result
            // empty.
            val filesFromDir: Array<out File>? = getPublicFile(authPreferenceRepository.appFolder + "package").listFiles()

            if (filesFromDir != null) {
                for (subFile: File in filesFromDir) {
                    // Each file name in the folder is taken as a package name, matching how
                    // writePackageFile names its marker.
                    val appPackageName: String = subFile.name

                    if (AuthUtils.isAppInstalled(context, appPackageName)) {
                        fileList.add(appPackageName)
                    } else {
                        // Markers for packages that are no longer installed are deleted here, so
                        // this query also changes what is on disk.
                        deleteFile(getPublicPackageFile(appPackageName))
                    }
                }

                Timber.i("(AuthModule) getListFileInExternalDirectory Size : ${fileList.size}") // ^Logging
            }
        } catch (ex: Exception) {
            // An exception stops the scan and returns the names collected up to that point.
            Timber.e(ex, "(AuthModule) getListFileInExternalDirectory")
        }

        return fileList
    }

    @VisibleForTesting
    fun listInstalledExternalPackages(context: Context): List<String> {
        val fileList = mutableListOf<String>()

        try {
            // Mirrors listInstalledPublicPackages over the app-specific directory and deletes
            // stale markers only from that location.
            val filesFromDir: Array<out File>? = getExternalFile(authPreferenceRepository.appFolder + "package").listFiles()

            if (filesFromDir != null) {
                for (subFile: File in filesFromDir) {
                    val appPackageName: String = subFile.name

                    if (AuthUtils.isAppInstalled(context, appPackageName)) {
                        fileList.add(appPackageName)
                    } else {
                        deleteFile(getExternalPackageFile(appPackageName))
                    }
                }

                Timber.i("(AuthModule) getAltListFileInExternalDirectory Size : ${fileList.size}") // ^Logging
            }
        } catch (ex: Exception) {
            Timber.e(ex, "(AuthModule) getAltListFileInExternalDirectory")
        }

        return fileList
    }
}

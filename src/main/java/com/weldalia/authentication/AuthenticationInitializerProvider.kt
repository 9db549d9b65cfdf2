/*
 * Starts the authentication SDK when the app process launches by hooking into this content
 * provider's attach step, which Android runs before the Application's onCreate. attachInfo
 * initializes the SDK on the Application, sets the debug flag from resources, starts background
 * work and registers session lifecycle callbacks. The background work configures client settings,
 * fetches remote configs, then watches configs to report analytics JSON and keep an encrypted copy
 * on disk. If that stream fails, the stored copy is reported instead, and the file is created from
 * a bundled asset when none exists.
 */
package com.weldalia.authentication

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.weldalia.authentication.sdk.R
import core.CoreModule
import core.DispatcherFactory
import core.SdkInitializer
import debug.DebugFlags
import app.di.UseCaseModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.services.Services

private const val ANALYTICS_FILE_NAME = "analytics"

class AuthenticationInitializerProvider : ContentProvider() {

    /**
     * Each dependency is looked up only on first access. In attachInfo, that first access comes
     * after initializeSdk has run.
     */
    private val encryptorLazy = lazy { Services.getCrypto() }
    private val contextProviderLazy = lazy { CoreModule.contextDataProvider }
    private val dispatchersLazy = lazy { DispatcherFactory.coroutineDispatcher() }
    private val fileStorageLazy = lazy { Services.getFileStorage() }
    private val fileReaderLazy = lazy { UseCaseModule.createContextFileReader() }

    private val fileWriterLazy = lazy { UseCaseModule.createEncryptedFileSaver() }

    private val encryptor by encryptorLazy
    private val contextProvider by contextProviderLazy
    private val dispatchers by dispatchersLazy
    private val fileStorage by fileStorageLazy
    private val fileReader by fileReaderLazy

    private val fileWriter by fileWriterLazy

    override fun onCreate(): Boolean = false

    override fun attachInfo(context: Context, info: ProviderInfo) {
        (context.applicationContext as? Application)?.initializeSdk()

        // The flag is set before initializeAsync starts, so the background work already sees it.
        DebugFlags.isEnabled = context.resources
            .getBoolean(R.bool.trueid_debugging_enabled)

        initializeAsync()

        (context.applicationContext as? Application)?.registerLifecycleCallbacks()
    }

    @VisibleForTesting
    fun initializeAsync() {
        // The three steps run strictly in order. The withContext blocks in fetchConfigs and
        // syncAnalytics return only after the flow collection launched in their own scope
        // finishes.
        CoroutineScope(dispatchers.ioDispatcher()).launch {
            initializeClientConfig()
            fetchConfigs()
            syncAnalytics()
        }
    }

    private fun Application.initializeSdk() {
        SdkInitializer.initialize(this)
    }

    private fun initializeClientConfig() {
        UseCaseModule.createClientConfigInitializer().configure()
    }

    private fun Application.registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(SessionLifecycleCallbacks())
    }

    /**
     * Fetch errors are swallowed, so a failed fetch still lets syncAnalytics run afterwards.
     */
    private suspend fun fetchConfigs() = withContext(dispatchers.defaultDispatcher()) {
        UseCaseModule.createConfigFetcher().fetchConfigs()
            .flowOn(dispatchers.ioDispatcher())
            .catch {
                // Failures are ignored.
            }
            .launchIn(this)
    }

    private suspend fun syncAnalytics() = withContext(dispatchers.defaultDispatcher()) {
        // The reporter is created only when the first value or the fallback path needs it.
        val analyticsJsonReporter by lazy { UseCaseModule.createAnalyticsJsonReporter() }
        UseCaseModule.createConfigSource().observeConfigs()
            .flowOn(dispatchers.ioDispatcher())
            .onEach { json ->
                analyticsJsonReporter.saveAnalyticsJson(json)
                // Each received JSON is both reported and stored encrypted, and the fallback below
                // reads that stored copy.
                fileWriter.saveEncrypted(ANALYTICS_FILE_NAME, json)
            }
            .catch {
                // On any upstream or onEach failure, the last stored copy is decrypted and
                // reported in place of live data.
                val encryptedFile = fileReader.readFile(ANALYTICS_FILE_NAME)
                val fileContent = encryptor.decryptWithCryptLib(encryptedFile)
                analyticsJsonReporter.saveAnalyticsJson(fileContent)
                ensureEncryptedFile(ANALYTICS_FILE_NAME)
            }.launchIn(this)
    }

    /**
     * Creates the encrypted file from the bundled asset of the same name only when no stored file
     * exists. An existing file is left unchanged.
     */
    private fun ensureEncryptedFile(fileName: String) {
        if (!fileStorage.fileExists(contextProvider, fileName)) {
            val file = fileStorage.readAsset(contextProvider, fileName)
            val decryptedFileContent = encryptor.decryptWithCryptLib(file)
            fileWriter.saveEncrypted(fileName, decryptedFileContent)
        }
    }

    /**
     * The provider exists only for its attach-time startup, so every data operation returns null
     * or zero.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}

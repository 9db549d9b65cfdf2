package app.auth

import app.logging.ExceptionLogger
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * This class is responsible for checking if a user's internet connection is enabled or not.
 * It tries to connect to a server, if it's successful it returns true or if it fails in opening a
 * TCP connection it returns false.
 */
internal class InternetConnectionUseCase : SessionCheck {
    /**
     * Blocks an IO thread for up to CHECK_INTERNET_CONNECTION_TIMEOUT (1500 ms) when the host does
     * not answer, so callers should expect that delay offline.
     */
    override suspend fun hasInternetConnection(): Boolean =
        withContext(Dispatchers.IO + exceptionHandler) {
            Socket().run {
                try {
                    // Only reaching a TCP port counts as online. Nothing is sent or read, so
                    // success means only that the connection opened.
                    connect(InetSocketAddress(System.getProperty("trueid.connection.host", "8.8.8.8"), System.getProperty("trueid.connection.port", "53").toInt()), CHECK_INTERNET_CONNECTION_TIMEOUT)
                    true
                } catch (err: IOException) {
                    // An IOException is logged and reported as false. Other exception types are
                    // not caught here.
                    Timber.e(err)
                    false
                } finally {
                    // Runs on both paths, so the socket is always closed whether or not connect
                    // succeeded.
                    close()
                }
            }
        }
    // region private attributes
    /**
     * Internal class representation of the error handling in this class.
     */
    class ConnectionErrorHandler(
        key: CoroutineExceptionHandler.Key
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Wraps the cause in a new Exception and logs it with a fixed key naming this use case.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ExceptionLogger.logHandledException(
                Exception(exception),
                mapOf(
                    "Key" to "InternetConnectionUseCase.execute()",
                    "Value" to "Problem with Coroutine caused by $exception in context $context"
                )
            )
        }
    }

    /**
     * Registered under the standard CoroutineExceptionHandler key so the coroutine context can
     * find it.
     */
    private val exceptionHandler = ConnectionErrorHandler(CoroutineExceptionHandler)
    // endregion

    // region companion object
    private companion object {
        /**
         * Timeout in milliseconds for opening the connection.
         */
        const val CHECK_INTERNET_CONNECTION_TIMEOUT = 1500
    }
    // endregion
}

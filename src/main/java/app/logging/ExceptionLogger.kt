/*
 * Forwards handled exceptions and their attribute maps to an AuthLogTree supplied through setTree.
 * Until a tree is set, or after it is reset to null, logging calls do nothing.
 */
package app.logging

import com.weldalia.authentication.logging.AuthLogTree

object ExceptionLogger {

    private var tree: AuthLogTree? = null

    @JvmStatic
    fun logHandledException(
        exceptionToHandle: Exception,
        exceptionAttributes: Map<String, Any>
    ) {
        tree?.recordHandledException(
            exceptionToHandle,
            exceptionAttributes
        )
    }

    @JvmStatic
    fun logHandledException(
        exception: Exception,
        message: String,
        value: String
    ) {
        // Wraps the pair under the fixed keys "Key" and "Value".
        logHandledException(exception, mapOf("Key" to message, "Value" to value))
    }

    fun setTree(
        tree: AuthLogTree?
    ) {
        this.tree = tree
    }
}

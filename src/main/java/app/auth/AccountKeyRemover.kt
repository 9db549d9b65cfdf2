/*
 * Declares removal of one stored account key, reported as a flow.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface AccountKeyRemover {
    fun removeAccountKey(key: String): Flow<Unit>
}

package app.auth

import kotlinx.coroutines.flow.Flow

/**
 * Each key yields a flow of its stored value.
 */
interface AccountValueProvider {
    fun getValueFlow(key: String): Flow<String>
}

package app.state

import kotlinx.coroutines.flow.Flow

// Simple abstraction for a boolean stream
interface BooleanFlowProvider {
    /**
     * Collected inside a coroutine; each collector receives the stream's values.
     */
    fun observeBoolean(): Flow<Boolean>
}

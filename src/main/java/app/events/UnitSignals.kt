/*
 * Contract for two independent payload-free signals, each with its own emit and observe pair.
 */
package app.events

import kotlinx.coroutines.flow.Flow

interface UnitSignals {
    fun emitFirst()
    fun observeFirst(): Flow<Unit>
    fun emitSecond()
    fun observeSecond(): Flow<Unit>
}

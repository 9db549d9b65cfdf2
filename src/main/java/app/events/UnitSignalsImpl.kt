/*
 * Raises two independent Unit signals, each over its own companion-object channel that all
 * instances share, so firing one never wakes observers of the other.
 */
package app.events

import app.flow.FlowLauncher.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class UnitSignalsImpl : UnitSignals {

    override fun emitFirst() {
        // The suspending send runs in launchCoroutine with a new IO scope, so emitFirst does not
        // suspend.
        launchCoroutine(scope = CoroutineScope(Dispatchers.IO)) {
            firstChannel.send(Unit)
        }
    }

    override fun observeFirst(): Flow<Unit> = firstChannel.receiveAsFlow()

    override fun emitSecond() {
        launchCoroutine(scope = CoroutineScope(Dispatchers.IO)) {
            secondChannel.send(Unit)
        }
    }

    override fun observeSecond(): Flow<Unit> = secondChannel.receiveAsFlow()

    companion object {
        // Both channels are rendezvous: a signal waits until a collector receives it, and each
        // signal reaches only one collector.
        private val firstChannel = Channel<Unit>()
        private val secondChannel = Channel<Unit>()
    }
}

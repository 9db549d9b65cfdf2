/*
 * Relays each Events value from emit to one collector of observe through a rendezvous channel that
 * the companion object shares across all instances.
 */
package app.events

import com.weldalia.authentication.domain.model.Events
import app.flow.FlowLauncher.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class EventSinkImpl : EventSink {

    override fun emit(event: Events) {
        // The suspending send is handed to launchCoroutine, so callers need no coroutine of their
        // own.
        launchCoroutine(scope = CoroutineScope(Dispatchers.IO)) {
            channel.send(event)
        }
    }

    override fun observe(): Flow<Events> = channel.receiveAsFlow()

    companion object {
        private val channel = Channel<Events>()
    }
}

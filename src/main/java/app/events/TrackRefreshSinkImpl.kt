/*
 * Forwards each TrackRefreshTokenModel from emit to a collector of observe through one
 * companion-object channel, so separate instances still exchange values.
 */
package app.events

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import app.flow.FlowLauncher.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class TrackRefreshSinkImpl : TrackRefreshSink {

    override fun emit(event: TrackRefreshTokenModel) {
        // The send suspends until a collector takes the value, so it runs inside launchCoroutine
        // rather than in the caller.
        launchCoroutine(scope = CoroutineScope(Dispatchers.IO)) {
            channel.send(event)
        }
    }

    override fun observe(): Flow<TrackRefreshTokenModel> = channel.receiveAsFlow()

    companion object {
        // With no capacity given, the channel is rendezvous and holds nothing while no collector
        // is active.
        private val channel = Channel<TrackRefreshTokenModel>()
    }
}

/*
 * Passes each AnalyticFirebaseModel from emit to a collector of observe through one channel in the
 * companion object, so every instance shares it.
 */
package app.events

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import app.flow.FlowLauncher.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class AnalyticSinkImpl : AnalyticSink {

    override fun emit(analyticFirebaseModel: AnalyticFirebaseModel) {
        // The suspending send runs in the block given to launchCoroutine with a new IO scope, so
        // emit itself never suspends.
        launchCoroutine(scope = CoroutineScope(Dispatchers.IO)) {
            channel.send(analyticFirebaseModel)
        }
    }

    override fun observe(): Flow<AnalyticFirebaseModel> = channel.receiveAsFlow()

    companion object {
        // Rendezvous channel with no buffer: each send waits for a receiver, and with several
        // collectors a value reaches only one.
        private val channel = Channel<AnalyticFirebaseModel>()
    }
}

/*
 * Carries Screens values from emit to observe over a single unbuffered channel in the companion
 * object, shared by all instances of this class.
 */
package app.events

import com.weldalia.authentication.domain.model.Screens
import app.flow.FlowLauncher.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class ScreenSinkImpl : ScreenSink {

    override fun emit(screens: Screens) {
        // The suspending send happens inside launchCoroutine, so emit itself does not suspend.
        launchCoroutine(scope = CoroutineScope(Dispatchers.IO)) {
            channel.send(screens)
        }
    }

    override fun observe(): Flow<Screens> = channel.receiveAsFlow()

    companion object {
        private val channel = Channel<Screens>()
    }
}

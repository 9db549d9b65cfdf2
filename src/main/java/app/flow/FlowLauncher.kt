package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * Starts flows and coroutines in the scope the caller hands in; the returned job belongs to that
 * scope and is cancelled with it.
 */
object FlowLauncher {

    fun <T> launch(flow: Flow<T>, scope: CoroutineScope): Job = flow.launchIn(scope)

    fun launchCoroutine(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(block = block)
}

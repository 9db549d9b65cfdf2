package dispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// The dispatchers the SDK runs its work on, as Android uses them
class CoroutineDispatchers {

    fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main

    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO

    fun defaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
}

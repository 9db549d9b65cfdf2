package base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A view model that is itself the scope of the work it launches: that work runs on the main
 * thread and is cancelled when the view model is cleared.
 */
abstract class ScopedViewModel : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}

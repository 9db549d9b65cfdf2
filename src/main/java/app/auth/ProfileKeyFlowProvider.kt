package app.auth

import kotlinx.coroutines.flow.Flow

/**
 * The flow may emit null when no key is available.
 */
interface ProfileKeyFlowProvider {
    val profileKeyFlow: Flow<String?>
}

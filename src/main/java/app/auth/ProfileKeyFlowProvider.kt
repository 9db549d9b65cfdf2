package app.auth

import kotlinx.coroutines.flow.Flow

/**
 * The flow emits the raw profile JSON.
 */
interface ProfileKeyFlowProvider {
    val profileKeyFlow: Flow<String>
}

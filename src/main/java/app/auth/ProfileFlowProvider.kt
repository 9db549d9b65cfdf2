package app.auth

import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow

/**
 * The flow emits null when there is no profile.
 */
interface ProfileFlowProvider {
    val profileFlow: Flow<ProfileModel?>
}

package app.auth

import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow

/**
 * The flow emits the stored profile merged with each server profile.
 */
interface ProfileFlowProvider {
    fun getProfileFlow(): Flow<ProfileModel>
}

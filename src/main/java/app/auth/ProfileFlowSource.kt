/*
 * Fetches the profile from the server and merges it into the session-cached profile. For each
 * server response, the returned flow takes the cached profile, or a new empty one, and replaces
 * its ascend and more sections. It then writes that same object back to the session store, so
 * collectors and the session share the updated instance.
 */
package app.auth

import auth.AuthPreferenceRepository
import auth.ProfileRepository
import auth.SessionRepository
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.domain.model.ProfileModel.AscendModel
import com.weldalia.authentication.domain.model.ProfileModel.MoreModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

class ProfileFlowSource(
        private val authPreferenceRepository: AuthPreferenceRepository,
        private val profileRepository: ProfileRepository,
        private val sessionRepository: SessionRepository
) : ProfileFlowProvider {

    override fun getProfileFlow(): Flow<ProfileModel> {
        // IP address and location are read once, when getProfileFlow is called, not again
        // for each emission.
        return profileRepository.getProfile(
                authPreferenceRepository.ipAddress,
                authPreferenceRepository.location
        ).map { response ->
            Timber.d("(AuthModule) profile server")
            // Merge the server data into the locally stored profile
            val profileLocal = sessionRepository.profile ?: ProfileModel()
            // When the refs, ascend data or money data is missing, ascend is set to null, clearing
            // any earlier cached value.
            val trueMoneyData = response.refs?.ascendData?.trueMoneyData
            profileLocal.ascend =
                    if (trueMoneyData != null) {
                        AscendModel(
                                tmnId = trueMoneyData.tmnId,
                                createdAt = trueMoneyData.createdAt,
                                updatedAt = trueMoneyData.updatedAt,
                                status = trueMoneyData.status)
                    } else {
                        null
                    }
            // More is rebuilt from scratch each time; email, mobile and the ID link become null
            // when their parent objects are absent.
            profileLocal.more = MoreModel(
                    avatar = response.avatar,
                    displayName = response.displayName,
                    email = response.trueId?.email,
                    loginByAccount = response.loginByAccount,
                    mobile = response.trueId?.mobile,
                    regDate = response.regDate,
                    thaiIdLink = response.refs?.trueCorpData?.trueIdData?.thaiIdLink)
            // Storing before returning means the session holds the merged profile by the time
            // collectors receive it.
            profileLocal.also {
                sessionRepository.profile = it
            }
        }
    }
}

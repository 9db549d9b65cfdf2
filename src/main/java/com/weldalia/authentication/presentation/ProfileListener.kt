/*
 * Receives the profile as a ProfileModel on success, or an error message.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.ProfileModel

interface ProfileListener {
    fun onSuccess(profile: ProfileModel)
    fun onError(message: String?)
}

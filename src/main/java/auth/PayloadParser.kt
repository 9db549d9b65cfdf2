/*
 * Turns an access token into the profile payload it carries.
 */
package auth

import com.weldalia.authentication.domain.model.ProfileModel

interface PayloadParser {
    fun parsePayload(accessToken: String?): ProfileModel.Payload
}

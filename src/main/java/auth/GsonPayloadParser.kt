/*
 * Reads the payload JSON out of an access token through AuthUtils and copies four of its fields
 * onto a ProfileModel.Payload.
 */
package auth

import auth2.AuthUtils
import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.PayloadResponse
import com.weldalia.authentication.domain.model.ProfileModel

class GsonPayloadParser(
    private val authUtils: AuthUtils
) : PayloadParser {

    override fun parsePayload(accessToken: String?): ProfileModel.Payload {
        val payloadJson = authUtils.getPayload(accessToken)

        var payloadResponse: PayloadResponse? = null
        payloadJson?.let {
            payloadResponse = Gson().fromJson(
                payloadJson,
                PayloadResponse::class.java
            )
        }
        // A new Payload is returned even when no payload JSON was found. In that case sub,
        // tokenExp, trustedOwner and deviceId all stay null.
        return ProfileModel.Payload().apply {
            this.sub = payloadResponse?.sub
            this.tokenExp = payloadResponse?.exp
            this.trustedOwner = payloadResponse?.trustedOwner
            this.deviceId = payloadResponse?.deviceId
        }
    }
}

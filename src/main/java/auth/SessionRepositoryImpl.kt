/*
 * Keeps session state in a preference store, with no in-memory copy: each property reads or writes
 * its own key on every access. The profile is stored as JSON, and userSub and loginAccount are
 * derived from it.
 */
package auth

import app.preferences.PreferenceStore
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ProfileModel

class SessionRepositoryImpl(
    private val sessionPrefs: PreferenceStore
) : SessionRepository {

    override var rootAccessToken: String?
        get() = sessionPrefs.getString("auth_key_root_access")
        set(value) = sessionPrefs.putString("auth_key_root_access", value)

    override var rootRefreshToken: String?
        get() = sessionPrefs.getString("auth_key_root_refresh")
        set(value) = sessionPrefs.putString("auth_key_root_refresh", value)

    override var accessToken: String?
        get() = sessionPrefs.getString("auth_key_access")
        set(value) = sessionPrefs.putString("auth_key_access", value)

    override var refreshToken: String?
        get() = sessionPrefs.getString("auth_key_refresh")
        set(value) = sessionPrefs.putString("auth_key_refresh", value)

    override var expireIn: Int
        get() = sessionPrefs.getInt("auth_key_expire_in")
        set(value) = sessionPrefs.putInt("auth_key_expire_in", value)

    override var profile: ProfileModel?
        get() {
            val profileString = sessionPrefs.getString("auth_key_profile")
            // Gson returns null for a null string, so an absent profile reads back as null, and
            // every access parses the JSON again.
            return Gson().fromJson(profileString, ProfileModel::class.java)
        }
        set(value) {
            // Setting null stores Gson's JSON text for null rather than removing the key, and that
            // text reads back as null.
            sessionPrefs.putString("auth_key_profile", Gson().toJson(value))
        }

    override val userSub: String?
        get() = profile?.payload?.sub

    override val loginAccount: String?
        get() = profile?.more?.loginByAccount

    /**
     * Reads as false when the key was never written.
     */
    override var isValidateProcess: Boolean
        get() = sessionPrefs.getBoolean("auth_key_validate_process", false)
        set(value) = sessionPrefs.putBoolean("auth_key_validate_process", value)

    /**
     * Removes the token, expiry and profile keys plus one extra key, then runs onClear
     * synchronously. The validate-process flag is left in place.
     */
    override fun clear(onClear: () -> Unit) {
        sessionPrefs.remove("auth_key_access")
        sessionPrefs.remove("auth_key_expire_in")
        sessionPrefs.remove("auth_key_profile")
        sessionPrefs.remove("auth_key_refresh")
        sessionPrefs.remove("auth_key_register_truemoney")
        sessionPrefs.remove("auth_key_root_access")
        sessionPrefs.remove("auth_key_root_refresh")
        onClear()
    }
}

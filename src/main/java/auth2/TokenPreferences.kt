/*
 * Reads root and client access and refresh tokens from a private SharedPreferences file named
 * after the app package, returning an empty string when a key is unset.
 */
package auth2

import android.content.Context
import android.content.SharedPreferences

class TokenPreferences(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = preferences.edit()

    /*
     * Public functions
     */
    fun clearTokens() {
        // Clears every key in that file, not just the tokens, and commits synchronously.
        editor.clear().commit()
    }

    /*
     * Getters
     */
    fun getAccessTokenRoot(): String? = preferences.getString("access_token_root", "")

    fun getAccessTokenClient(): String? = preferences.getString("access_token_client", "")

    fun getRefreshTokenRoot(): String? = preferences.getString("refresh_token_root", "")

    fun getRefreshTokenClient(): String? = preferences.getString("refresh_token_client", "")

    companion object
}

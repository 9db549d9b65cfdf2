/*
 * Keeps preferences in a private SharedPreferences file named by the constructor argument, opened
 * once through the ContextProvider's Context. Each write or remove runs in its own edit block,
 * which applies the change when the block ends.
 */
package app.preferences

import android.content.Context
import androidx.core.content.edit
import app.context.ContextProvider

// SharedPreferences-backed implementation of PreferenceStore
class SharedPreferenceStore(
    preferenceName: String,
    contextDataProvider: ContextProvider
) : PreferenceStore {

    private val preferences = contextDataProvider
        .context
        .getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    override fun putString(keyName: String, text: String?) {
        preferences.edit {
            putString(keyName, text)
        }
    }

    override fun putInt(keyName: String, value: Int?) {
        preferences.edit {
            // A null Int is stored as 0, so getInt cannot tell it apart from a missing key, which
            // also reads as 0.
            putInt(keyName, value ?: 0)
        }
    }

    override fun putBoolean(keyName: String, status: Boolean?) {
        preferences.edit {
            // A null Boolean is stored as false rather than removing the key.
            putBoolean(keyName, status ?: false)
        }
    }

    override fun getString(keyName: String): String? =
        preferences.getString(keyName, null)

    override fun getInt(keyName: String): Int =
        preferences.getInt(keyName, 0)

    override fun getBoolean(keyName: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(keyName, defaultValue)

    override fun remove(keyName: String) {
        preferences.edit {
            remove(keyName)
        }
    }
}

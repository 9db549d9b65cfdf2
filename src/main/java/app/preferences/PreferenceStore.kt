/*
 * Declares typed write, read and remove operations on named keys; the put methods accept null
 * values, and only getBoolean takes a caller-supplied default.
 */
package app.preferences

// Abstraction over persistent key-value preferences
interface PreferenceStore {
    fun putString(keyName: String, text: String?)
    fun putInt(keyName: String, value: Int?)
    fun putBoolean(keyName: String, status: Boolean?)

    fun getString(keyName: String): String?
    fun getInt(keyName: String): Int
    fun getBoolean(keyName: String, defaultValue: Boolean): Boolean

    fun remove(keyName: String)
}

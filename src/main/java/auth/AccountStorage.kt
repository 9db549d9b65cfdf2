/*
 * Contract for keyed string storage on a device account, plus removing that account.
 */
package auth

interface AccountStorage {
    fun setUserData(key: String, params: String)
    fun getUserData(key: String): String
    fun removeAccount()
    fun deleteUserData(key: String)
}

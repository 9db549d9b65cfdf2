/*
 * An old callback for token verification: a token on success, a message on failure. It is
 * deprecated.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated("This class is deprecated, Class will be remove in future release")
interface VerifyListener {
    @Deprecated("")
    fun onVerifySuccess(accessToken: String)

    @Deprecated("")
    fun onVerifyFailed(message: String?)
}

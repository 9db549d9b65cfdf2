/*
 * Declares the callbacks an implementer receives for login, logout, token refresh, mapping,
 * register, forgot, user info, screens and events. Every member is deprecated, and the interface
 * holds no state. Most results arrive as nullable strings, so implementations must handle a null
 * json or message.
 */
package com.vellelia.truelifelogin.interfaces

import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens

@Deprecated("This class is deprecated, Class will be remove in future release")
interface LoginServiceListener {
    @Deprecated("")
    fun onLoginSuccess(json: String?, expiresSecond: Int)

    @Deprecated("")
    fun onLoginError(msg: String?)

    @Deprecated("")
    fun onLogoutRespond(isSuccess: Boolean, json: String?)

    @Deprecated("")
    fun onRefreshAccessToken(isSuccess: Boolean)

    @Deprecated("")
    fun onCanceled()

    @Deprecated("")
    fun onFindTrueIDApp(isFound: Boolean)

    @Deprecated("")
    fun onMappingAlready(msg: String?)

    @Deprecated("")
    fun onMappingSuccess(msg: String?)

    @Deprecated("")
    fun onMappingFailed(msg: String?)

    /**
     * The register and forgot callbacks both hand back a loginCode and clientId pair rather than a
     * json payload.
     */
    @Deprecated("")
    fun onRegisterSuccess(loginCode: String?, clientId: String?)

    @Deprecated("")
    fun onRegisterError(errorMessage: String?)

    @Deprecated("")
    fun onForgotSuccess(loginCode: String?, clientId: String?)

    @Deprecated("")
    fun onForgotError(errorObject: String?)

    @Deprecated("")
    fun onGetInfoSuccess(json: String?, expiresSecond: Int)

    @Deprecated("")
    fun onGetInfoFailed(errorMessage: String?)

    /**
     * Screens and Events are the Serializable models from the models package; either argument may
     * be null.
     */
    @Deprecated("")
    fun onReceivedScreen(screens: Screens?)

    @Deprecated("")
    fun onReceivedEvent(events: Events?)

    @Deprecated("")
    fun onRefreshAccessTokenFailed(errorMessage: String?)

    @Deprecated("")
    fun onRevokeAlready()
}

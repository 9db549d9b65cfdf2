/*
 * Groups four nested listener interfaces inside an otherwise empty interface, so callers name them
 * as TrueIDInterface members; none of them shares state.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated("This class is deprecated, Class will be remove in future release")
interface TrueIDInterface {
    @Deprecated("")
    interface BindingTrueMoneyListener {
        @Deprecated("")
        fun onBindingSuccess(accessToken: String?)

        @Deprecated("")
        fun onBindingError(message: String?)
    }

    /**
     * Unlike the binding and QR listeners, the refresh and change-password callbacks take non-null
     * strings.
     */
    @Deprecated("")
    interface RefreshTokenListener {
        @Deprecated("")
        fun onSuccess(accessToken: String)

        @Deprecated("")
        fun onError(message: String)
    }

    @Deprecated("")
    interface ChangePasswordListener {
        @Deprecated("")
        fun onChangePasswordSuccess(accessToken: String)

        @Deprecated("")
        fun onChangePasswordError(message: String)
    }

    @Deprecated("")
    interface QRGeneralListener {
        @Deprecated("")
        fun onSuccess(value: String?)

        @Deprecated("")
        fun onCancel()
    }

}

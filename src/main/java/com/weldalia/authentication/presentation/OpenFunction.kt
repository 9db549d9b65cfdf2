package com.weldalia.authentication.presentation

import java.io.Serializable

/**
 * The page the auth screen opens; passed to the screen as an intent extra.
 */
enum class OpenFunction : Serializable {
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD
}

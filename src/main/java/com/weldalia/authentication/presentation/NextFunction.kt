package com.weldalia.authentication.presentation

/**
 * What a `trueid://` redirect asks the screen to do next. The page redirects to
 * `trueid://<function>?<json>`, e.g. `trueid://exchange_auth?{"code":"…","state":"…"}`; the
 * function is the enum name in any case.
 */
enum class NextFunction {
    EXCHANGE_AUTH,
    EXCHANGE_CODE,
    MAPPING_SUCCESS,
    MAPPING_ALREADY,
    MAPPING_FAIL;

    companion object {
        /**
         * The function named by the redirect's protocol part, or null when it names none.
         */
        fun from(protocol: String): NextFunction? {
            val function = protocol.removePrefix("trueid://").substringBefore("?").trimEnd('/')
            return values().firstOrNull { it.name.equals(function, ignoreCase = true) }
        }
    }
}

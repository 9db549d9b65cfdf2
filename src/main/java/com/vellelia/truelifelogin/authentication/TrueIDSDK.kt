/*
 * Holds a deprecated object whose version methods return fixed values, with ReplaceWith hints that
 * let the IDE rewrite each version call into the matching call on TrueIdSdk.
 */
package com.vellelia.truelifelogin.authentication

@Suppress("Unused")
@Deprecated("This class is deprecated, Class will be remove in future release")
object TrueIDSDK {
    @Deprecated(
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith(
            expression = "TrueIdSdk.versionCode()",
            imports = ["com.weldalia.trueidsdk.TrueIdSdk"]
        ),
        message = ""
    )
    /**
     * Hard-coded; the replacement named in ReplaceWith reads from
     * com.weldalia.trueidsdk.TrueIdSdk.
     */
    fun versionCode(): Int = 5022

    @Deprecated(
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith(
            expression = "TrueIdSdk.versionName()",
            imports = ["com.weldalia.trueidsdk.TrueIdSdk"]
        ),
        message = ""
    )
    fun versionName(): String = "5.2.2"

    /**
     * The body is empty, so calling this changes no state and has no effect.
     */
    @Deprecated("")
    fun onApplicationCreate() {

    }
}

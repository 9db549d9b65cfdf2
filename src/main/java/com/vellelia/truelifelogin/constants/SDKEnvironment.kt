/*
 * Names three environments, each carrying a lowercase string exposed through value.
 */
package com.vellelia.truelifelogin.constants

@Deprecated("This class is deprecated, Class will be remove in future release")
enum class SDKEnvironment(val value: String) {
    ALPHA("alpha"), STAGING("staging"), PRODUCTION("production");
}

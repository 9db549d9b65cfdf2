/*
 * An immutable holder of one non-null screen name, Serializable like Events.
 */
package com.vellelia.truelifelogin.models

import java.io.Serializable

@Deprecated("This class is deprecated, Class will be remove in future release")
class Screens(val screenName: String) : Serializable

/*
 * Wraps one screen name in a value that implements java.io.Serializable.
 */
package com.weldalia.authentication.domain.model

import java.io.Serializable

data class Screens(
    val screenName: String
) : Serializable

/*
 * Holds an event name, which defaults to empty, with an optional error code and message.
 */
package com.weldalia.authentication.domain.model

data class TrackRefreshTokenModel(
    val event: String = "",
    val errorCode: String? = null,
    val errorMessage: String? = null
)

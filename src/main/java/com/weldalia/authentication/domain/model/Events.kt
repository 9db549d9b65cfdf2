package com.weldalia.authentication.domain.model

import java.io.Serializable

/**
 * An analytics event: its category, action name and label.
 */
data class Events(
    val category: String,
    val action: String,
    val label: String
) : Serializable

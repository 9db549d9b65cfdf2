package com.weldalia.authentication.domain.model

/**
 * What the QR scanner is started with.
 */
data class MakeCameraModel(
    val language: String,
    val isIgnoreCamera: Boolean,
    val promptMessage: String
)

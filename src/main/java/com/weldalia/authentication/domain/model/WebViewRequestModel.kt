package com.weldalia.authentication.domain.model

/**
 * The page the web view loads, with the headers sent along with it.
 */
data class WebViewRequestModel(
    val url: String,
    val header: Map<String, String>
)

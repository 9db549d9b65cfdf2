/*
 * Holds a package name, client id and root access and refresh tokens, all nullable and mutable.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Because every property has a default, Gson can build this through the no-arg constructor, and
 * JSON keys that are absent leave their properties null.
 */
data class RootTokenModel(
    @SerializedName("package_name")
    var packageName: String? = null,
    @SerializedName("client_id")
    var clientId: String? = null,
    @SerializedName("root_access_token")
    var rootAccessToken: String? = null,
    @SerializedName("root_refresh_token")
    var rootRefreshToken: String? = null
)

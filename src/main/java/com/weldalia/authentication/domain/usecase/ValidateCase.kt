package com.weldalia.authentication.domain.usecase

/**
 * The result of checking the stored access token; message is what a listener is told.
 */
enum class ValidateCase(val message: String) {
    VALID("The access token is valid"),
    EXPIRE("The access token has expired"),
    INVALID("The access token is invalid"),
    ACCESS("The access token is empty"),
    CONFIGS("The configs have no JWK url or key id"),
    DATE_TIME("The current time is unavailable"),
    JSON_ENCODE("The access token payload cannot be decoded"),
    WEB_KEY("No web key matches the key id"),
    EXCEPTION("The access token could not be validated")
}

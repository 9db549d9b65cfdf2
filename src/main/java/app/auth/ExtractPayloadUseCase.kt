package app.auth

/**
 * Rebuilds the stored profile's payload from the current access token.
 */
interface ExtractPayloadUseCase {
    fun extractPayload()
}

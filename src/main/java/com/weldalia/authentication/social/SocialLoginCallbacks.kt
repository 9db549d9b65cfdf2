package com.weldalia.authentication.social

/**
 * Every argument is nullable, so implementers must handle a missing provider, token or error code.
 */
interface SocialLoginCallbacks {
    /**
     * fun [onSuccess], call when social provider return a token.
     * @param provider: social provider.
     * @param token: social provider token call back.
     */
    fun onSuccess(provider: String?, token: String?)
    /**
     * fun [onError], call when social provider return an error.
     * @param provider, social provider.
     * @param errorCode, error code.
     */
    fun onError(provider: String?, errorCode: String?)
}

/*
 * Carries the page's requests: run a script, handle a button command, track, report errors, read
 * the page URL, and start a social sign-in whose result goes to the given callbacks.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.model.SocialAuthParams

/**
 * What SilentLoginWebInterface asks of the screen that hosts the web page.
 */
interface SilentLoginEventListener {
    fun onCallJavaScript(script: String)
    fun onHandleButton(command: String)
    fun onTrackEvent(screenName: String, eventName: String)
    fun onTrackScreen(screenName: String)
    /**
     * The exception and attribute map have the same shape that AuthLogTree.recordHandledException
     * takes.
     */
    fun onError(exception: Exception, errorMap: Map<String, Any>)
    fun onGetUrl(): String
    fun onSocialAuth(params: SocialAuthParams, callbacks: SocialLoginCallbacks)
}

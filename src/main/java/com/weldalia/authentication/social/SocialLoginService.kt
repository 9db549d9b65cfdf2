package com.weldalia.authentication.social

import android.app.Activity
import android.content.Intent
import com.weldalia.authentication.social.model.SocialAuthParams

/**
 * The hosting activity must forward its onActivityResult here, or the flow started by socialAuth
 * cannot report back to its callbacks.
 */
interface SocialLoginService {

    /**
     * fun [socialAuth], start social authentication and report to [callbacks].
     * @param activity: activity context.
     * @param params: social auth params.
     * @param callbacks: social login call back.
     */
    fun socialAuth(activity: Activity, params: SocialAuthParams, callbacks: SocialLoginCallbacks)

    /**
     * fun [onActivityResult], pass on the activity result of the social login.
     * @param requestCode, integer
     * @param resultCode, integer
     * @param data, intent
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

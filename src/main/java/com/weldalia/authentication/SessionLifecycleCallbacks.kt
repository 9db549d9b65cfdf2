package com.weldalia.authentication

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.weldalia.authentication.presentation.AuthManager

/**
 * Registered on the Application at SDK start-up: each activity the host creates is added to
 * AuthManager as a lifecycle owner, so the session check runs when the app resumes without the
 * host calling it. The SDK's own screens are left out, so closing one keeps the host's context.
 */
class SessionLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!activity.javaClass.name.startsWith(SDK_SCREENS)) AuthManager.addLifecycleOwner(activity)
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (!activity.javaClass.name.startsWith(SDK_SCREENS)) AuthManager.removeLifecycleOwner(activity)
    }

    private companion object {
        const val SDK_SCREENS = "com.weldalia.authentication.presentation."
    }
}

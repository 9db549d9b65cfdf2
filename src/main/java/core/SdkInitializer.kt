/*
 * Stores the application's context provider in CoreModule, which must happen before anything reads
 * it.
 */
package core

import android.app.Application
import app.context.AndroidContextProvider

object SdkInitializer {

    fun initialize(application: Application) {
        CoreModule.contextDataProvider = AndroidContextProvider(application)
    }
}

package core

import app.context.ContextProvider

/**
 * Set once by SdkInitializer at SDK start-up; everything that needs the application context reads
 * it from here.
 */
object CoreModule {
    lateinit var contextDataProvider: ContextProvider
}

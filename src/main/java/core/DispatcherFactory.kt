/*
 * Hands out one shared, lazily built CoroutineDispatchers, while deviceInfo builds a new
 * DeviceInfo on each call; deviceInfo needs SdkInitializer to have run first.
 */
package core

import device.DeviceInfo
import dispatcher.CoroutineDispatchers

object DispatcherFactory {

    private val dispatchersLazy = lazy { CoroutineDispatchers() }

    fun coroutineDispatcher(): CoroutineDispatchers = dispatchersLazy.value

    fun deviceInfo(): DeviceInfo = DeviceInfo(CoreModule.contextDataProvider)
}

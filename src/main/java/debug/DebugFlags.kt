package debug

import timber.log.Timber

/**
 * The SDK's debugging switch: while it is on, the SDK's Timber logs are written to Logcat.
 */
object DebugFlags {

    private val debugTree = Timber.DebugTree()

    var isEnabled: Boolean = false
        set(value) {
            field = value
            val planted = Timber.forest().contains(debugTree)
            if (value && !planted) Timber.plant(debugTree)
            if (!value && planted) Timber.uproot(debugTree)
        }
}

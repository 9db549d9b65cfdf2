/*
 * Reads device and host-app details on demand, with the Android context taken from the
 * ContextProvider; each call queries the platform again and nothing is cached.
 */
package device

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import app.context.ContextProvider

// Values read from the device the SDK runs on
class DeviceInfo(private val contextDataProvider: ContextProvider) {

    fun sdkVersion(): String = Build.VERSION.SDK_INT.toString()

    @SuppressLint("HardwareIds")
    fun androidId(): String =
        Settings.Secure.getString(contextDataProvider.context.contentResolver, Settings.Secure.ANDROID_ID)
            .orEmpty()

    fun model(): String = Build.MODEL

    fun appVersion(): String {
        val context = contextDataProvider.context
        // Flags 0 asks for no extra package details; a missing versionName becomes an empty
        // string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
}

/*
 * Returns the current time in seconds, or null. With automatic time on it uses local time;
 * otherwise it uses NTP time unless that is six or more hours ahead of local time. Any exception
 * also yields null.
 */
package app.auth

import android.content.Context
import android.provider.Settings
import app.context.ContextProvider
import auth.TimeProvider
import java.util.concurrent.TimeUnit
import timber.log.Timber

class NetworkTimeValidator(
    private val contextDataProvider: ContextProvider,
    private val networkTimeProtocolRepository: TimeProvider,
) : ServerTimeProvider {

    private val context: Context get() = contextDataProvider.context

    override val serverTime: Long?
        get() {
            return try {
                // Dividing by 1000 reads local time as milliseconds and truncates it to whole
                // seconds.
                val localTimeSec: Long = networkTimeProtocolRepository.getLocalTime() / millisPerSecond
                return if (isAutoTimeEnabled()) {
                    Timber.d("(AuthModule) Local Time : $localTimeSec")
                    localTimeSec
                } else {
                    val serverTime = networkTimeProtocolRepository.getNtpTime()
                    Timber.d("(AuthModule) Server Time : $serverTime")

                    // NTP time is treated as seconds here. Example: 1,000,000 against 978,400
                    // gives 21,600,000 ms, 6 hours, so null; a lagging NTP time gives a negative
                    // difference and is returned.
                    val diffTimeMillis = (serverTime - localTimeSec) * millisPerSecond
                    val diffHour = TimeUnit.MILLISECONDS.toHours(diffTimeMillis)
                    Timber.d("(AuthModule) diffHour : $diffHour")
                    if (diffHour >= 6) {
                        //  if device time is differ from server time, return null
                        return null
                    } else serverTime
                }
            } catch (e: Exception) {
                Timber.e("(AuthModule) Exception : $e")
                null
            }
        }

    private fun isAutoTimeEnabled(): Boolean {
        // AUTO_TIME defaults to 0 when unset, so a missing setting counts as disabled.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
    }

    companion object {
        private const val millisPerSecond = 1000
    }
}

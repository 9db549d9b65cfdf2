/*
 * Supplies network time from the NTP host named in the configs, and local wall-clock time.
 */
package auth

import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.NtpV3Packet
import org.apache.commons.net.ntp.TimeInfo
import java.net.InetAddress

class NtpTimeProvider(
    private val timeClient: NTPUDPClient,
    private val configsModelRepository: ConfigsModelRepository
) : TimeProvider {

    override fun getNtpTime(): Long {
        val inetAddress: InetAddress = InetAddress.getByName(
            configsModelRepository.getConfigs().apiNtpTimeUrl
        )
        val timeInfo: TimeInfo? = timeClient.getTime(inetAddress, System.getProperty("trueid.ntp.port")?.toInt() ?: NtpV3Packet.NTP_PORT)
        val timeMillis: Long? = timeInfo?.message?.transmitTimeStamp?.time
        // Converts milliseconds to whole seconds, so 1,700,000,000,123 becomes 1,700,000,000. A
        // missing reply or timestamp gives 0. getLocalTime returns milliseconds.
        return timeMillis?.div(1000) ?: 0
    }

    override fun getLocalTime(): Long = System.currentTimeMillis()
}

// Stand-in, not a real time server: answers NTP (v3, commons-net packets) on a UDP port of
// 127.0.0.1 for auth.NtpTimeProvider, with the local clock moved by [offsetSeconds].
package stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.NtpV3Packet
import org.apache.commons.net.ntp.TimeStamp

class StandInNtp {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))

    val port: Int get() = socket.localPort

    /** Added to the local clock in every answer; tests use it to put the server time off. */
    @Volatile
    var offsetSeconds: Long = 0

    fun start() {
        Thread(::serve, "stand-in-ntp").apply { isDaemon = true }.start()
    }

    fun stop() = socket.close()

    private fun now() = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetSeconds * 1000)

    private fun serve() {
        while (!socket.isClosed) {
            val packet = DatagramPacket(ByteArray(48), 48)
            try {
                socket.receive(packet)
            } catch (e: Exception) {
                return
            }
            val received = now()
            val request = NtpV3Impl().apply { datagramPacket = packet }
            val reply = NtpV3Impl().apply {
                mode = NtpV3Packet.MODE_SERVER
                version = request.version
                leapIndicator = NtpV3Packet.LI_NO_WARNING
                stratum = 1
                poll = request.poll
                precision = -20
                referenceId = 0x4C4F434C // "LOCL"
                setReferenceTime(received)
                originateTimeStamp = request.transmitTimeStamp
                receiveTimeStamp = received
                setTransmitTime(now())
            }
            val answer = reply.datagramPacket.apply { socketAddress = packet.socketAddress }
            try {
                socket.send(answer)
            } catch (e: Exception) {
                return
            }
        }
    }
}

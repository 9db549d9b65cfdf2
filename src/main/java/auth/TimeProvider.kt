/*
 * Declares a source of network time and of local time.
 */
package auth

interface TimeProvider {
    fun getNtpTime(): Long
    fun getLocalTime(): Long
}

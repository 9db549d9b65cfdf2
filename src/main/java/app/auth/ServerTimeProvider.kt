/*
 * Exposes a nullable server time as a read-only Long property.
 */
package app.auth

interface ServerTimeProvider {
    val serverTime: Long?
}

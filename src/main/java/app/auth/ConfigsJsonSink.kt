/*
 * Declares a sink that accepts configuration data as a JSON string.
 */
package app.auth

interface ConfigsJsonSink {
    fun saveConfigsJson(strJson: String)
}

/*
 * Passes the configs JSON string unchanged to the configs model repository for saving.
 */
package app.auth

import auth.ConfigsModelRepository

class ConfigsModelJsonSink(
    private val configsModelRepository: ConfigsModelRepository,
) : ConfigsJsonSink {

    override fun saveConfigsJson(strJson: String) {
        configsModelRepository.saveConfigs(strJson)
    }
}

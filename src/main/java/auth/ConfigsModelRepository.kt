/*
 * Stores a raw config JSON string and returns the parsed model.
 */
package auth

import com.weldalia.authentication.domain.model.ConfigsModel

interface ConfigsModelRepository {
    fun saveConfigs(strJson: String)
    fun getConfigs(): ConfigsModel
}

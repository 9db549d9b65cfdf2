/*
 * Declares a source from which root token models can be observed.
 */
package app.auth

import com.weldalia.authentication.domain.model.RootTokenModel
import kotlinx.coroutines.flow.Flow

interface RootTokenProvider {
    fun observeRootToken(): Flow<RootTokenModel>
}

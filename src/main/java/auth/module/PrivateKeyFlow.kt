/*
 * A view model that builds a chain of two key generations and launches it. The PRIVATE key's flow
 * comes first, and each of its values starts the BIOMETIC_PRIVATE flow. Both flows are wrapped by
 * removeAccountKey, run on the IO dispatcher and lose their errors.
 */
package auth.module

import app.auth.AccountKeyRemover
import app.flow.FlowLauncher
import base.ScopedViewModel
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import dispatcher.CoroutineDispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

class PrivateKeyFlow(
    generatePrivateKeyUseCase: GeneratePrivateKeyUseCase,
    deleteLocalSilentTokenUseCase: AccountKeyRemover,
    coroutineDispatcher: CoroutineDispatchers
) : ScopedViewModel() {
    private val generateKeyUseCase = generatePrivateKeyUseCase
    private val deleteSilentTokenUseCase = deleteLocalSilentTokenUseCase
    private val dispatcher = coroutineDispatcher

    fun generateKeysFlow() {
        // The PRIVATE generateKey call runs while the chain is built, but the BIOMETIC_PRIVATE
        // call runs only inside flatMapMerge, once for each value the first flow emits.
        FlowLauncher.launch(
            deleteSilentTokenUseCase.removeAccountKey(
                generateKeyUseCase.generateKey(GeneratePrivateKeyUseCase.Type.PRIVATE)
            ).flatMapMerge {
                deleteSilentTokenUseCase.removeAccountKey(
                    generateKeyUseCase.generateKey(GeneratePrivateKeyUseCase.Type.BIOMETIC_PRIVATE)
                )
            }.flowOn(dispatcher.ioDispatcher())
                .onEach {
                }.catch {
                    // failures are ignored
                },
            this
        )
    }

}

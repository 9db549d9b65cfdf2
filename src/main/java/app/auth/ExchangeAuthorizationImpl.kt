/*
 * Exchanges a login code for tokens by asking the exchange source for a response flow and wrapping
 * it in a flow that maps each response to a token model. The mapping uses the toAuthTokenModel
 * method inherited from AuthTokenMapper and runs only when the returned flow is collected.
 */
package app.auth

import auth.AuthorizationExchangeSource
import auth2.AuthUtils
import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * This class is responsible for the exchanging the codes.
 * @param exchangeTokenRepository exchange the user token.
 */

internal class ExchangeAuthorizationImpl(
    private val exchangeTokenRepository: AuthorizationExchangeSource
) : AuthTokenMapper(),
    ExchangeAuthorization {

    override fun exchange(
        authUtils: AuthUtils,
        loginCode: String
    ): Flow<AuthTokenModel> = MappedExchangeFlow(
        exchangeTokenRepository.loginWithCode(loginCode)
    )

    private inner class MappedExchangeFlow(
        private val flow: Flow<ExchangeAuthorizationResponse>
    ) : Flow<AuthTokenModel> {
        override suspend fun collect(collector: FlowCollector<AuthTokenModel>) {
            // Each collection of this flow collects the wrapped flow once, sending its values
            // through a new mapping collector.
            flow.collect(ExchangeResponseCollector(collector))
        }

        private inner class ExchangeResponseCollector(
            private val collector: FlowCollector<AuthTokenModel>
        ) : FlowCollector<ExchangeAuthorizationResponse> {
            override suspend fun emit(value: ExchangeAuthorizationResponse) {
                // Each response is mapped before it goes downstream, and an exception thrown while
                // mapping ends the collection.
                collector.emit(toAuthTokenModel(value))
            }
        }
    }
}

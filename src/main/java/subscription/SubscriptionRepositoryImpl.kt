/*
 * Implements the repository by calling PartnerApi with URLs from the partner configuration. Each
 * method returns a cold flow, so the config, partner code and session user are read and the
 * request is sent only when, and each time, the flow is collected. Each flow emits one unwrapped
 * body.
 */
package subscription

import app.util.unwrapBody
import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import auth.SessionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import network.api.PartnerApi
import network.model.AccountListResponse
import network.model.BindingListResponse
import network.model.OfferListResponse

class SubscriptionRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val sessionRepository: SessionRepository,
    private val partnerApi: PartnerApi
) : SubscriptionRepository {
    /**
     * Replaces every "{id}" with the session user's sub, or with nothing when it is null. For
     * example, "/c/{id}/offers" with sub "u1" becomes "/c/u1/offers".
     */
    private fun replaceUserId(rawUrl: String): String {
        return rawUrl.replace("{id}", sessionRepository.userSub.orEmpty())
    }

    /**
     * refresh and status are forwarded as given, null included. Nothing here catches failures, so
     * they reach the collector.
     */
    override fun fetchSubscriberCustomer(refresh: String?, status: String?): Flow<AccountListResponse> = flow {
        emit(
            partnerApi.getSubscribers(
                replaceUserId(configsModelRepository.getConfigs().partner.apiGetSubscriberCustomer),
                authPreferenceRepository.partnerCode,
                refresh,
                status
            ).unwrapBody()
        )
    }

    override fun fetchBindingCustomer(status: String?): Flow<BindingListResponse> = flow {
        emit(
            partnerApi.getBindings(
                replaceUserId(configsModelRepository.getConfigs().partner.apiGetBindingCustomer),
                authPreferenceRepository.partnerCode,
                status
            ).unwrapBody()
        )
    }

    override fun fetchSubscriptions(status: String?): Flow<OfferListResponse> = flow {

        emit(
            partnerApi.getOffers(
                replaceUserId(configsModelRepository.getConfigs().partner.apiGetSubscriptionsCustomer),
                authPreferenceRepository.partnerCode,
                status
            ).unwrapBody()
        )
    }
}

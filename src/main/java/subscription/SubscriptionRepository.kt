/*
 * Declares three partner-data fetches, each returning a Flow of one response type and taking a
 * nullable status argument.
 */
package subscription

import kotlinx.coroutines.flow.Flow
import network.model.AccountListResponse
import network.model.BindingListResponse
import network.model.OfferListResponse

interface SubscriptionRepository {
    fun fetchSubscriberCustomer(refresh: String?, status: String?): Flow<AccountListResponse>
    fun fetchBindingCustomer(status: String?): Flow<BindingListResponse>
    fun fetchSubscriptions(status: String?): Flow<OfferListResponse>
}

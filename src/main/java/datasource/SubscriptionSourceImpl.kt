/*
 * Adapts the subscription repository to the data-source interface: each list the repository's flow
 * emits becomes a list of SubscriptionData, one per item, keeping only the account id,
 * subscription id and offer code.
 */
package datasource

import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import subscription.SubscriptionRepository

/**
 * Repository-backed data source implementation for subscriptions.
 */
internal class SubscriptionSourceImpl(
    private val partnerRepository: SubscriptionRepository
) : SubscriptionDataSource {

    override fun observeSubscriptions(status: SubscriptionStatus?): Flow<List<SubscriptionData>> {
        // A null filter stays null; otherwise the status property of the enum is passed on, and
        // each emission is mapped lazily when the flow is collected.
        return partnerRepository.fetchSubscriptions(status?.status).map { response ->
            response.getData().map { item ->
                SubscriptionData(
                    accountId = item.accountId,
                    subscriptionId = item.subscriptionId,
                    offerCode = item.offerCode
                )
            }
        }
    }
}

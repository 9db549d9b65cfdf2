/*
 * Declares a Flow of partner subscription lists, queried with an optional SubscriptionStatus
 * argument.
 */
package datasource

import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionStatus
import kotlinx.coroutines.flow.Flow

/**
 * Data source contract for partner subscriptions.
 */
interface SubscriptionDataSource {
    fun observeSubscriptions(status: SubscriptionStatus?): Flow<List<SubscriptionData>>
}

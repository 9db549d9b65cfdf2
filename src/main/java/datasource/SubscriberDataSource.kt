package datasource

import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import com.weldalia.trueidsdk.customer.domain.model.SubscriberStatus
import kotlinx.coroutines.flow.Flow

/**
 * Data source contract for subscriber flows.
 */
interface SubscriberDataSource {
    /**
     * refresh is forwarded as the externalSubscriberId filter, not as a refresh flag.
     */
    fun observeSubscribers(
        status: SubscriberStatus?,
        refresh: String?
    ): Flow<List<SubscriberData>>
}

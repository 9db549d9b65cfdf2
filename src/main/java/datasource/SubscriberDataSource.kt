package datasource

import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import com.weldalia.trueidsdk.customer.domain.model.SubscriberStatus
import kotlinx.coroutines.flow.Flow

/**
 * Data source contract for subscriber flows.
 */
interface SubscriberDataSource {
    /**
     * refresh is forwarded as the refresh query value.
     */
    fun observeSubscribers(
        status: SubscriberStatus?,
        refresh: String?
    ): Flow<List<SubscriberData>>
}

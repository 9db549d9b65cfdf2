/*
 * Turns the repository's subscriber response stream into lists of domain SubscriberData. Each
 * subscriber's products and services are copied into nested ProductData and ServiceData lists
 * inside its SubscriberData.
 */
package datasource

import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import com.weldalia.trueidsdk.customer.domain.model.SubscriberStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import subscription.SubscriptionRepository

/**
 * Repository-backed data source implementation for subscribers.
 */
internal class SubscriberDataSourceImpl(
    private val partnerRepository: SubscriptionRepository
) : SubscriberDataSource {

    /**
     * Each repository emission yields one list that keeps the order of getData(). Inside every
     * subscriber, getProducts() and getServices() are mapped the same way. For example, a response
     * of two subscribers, where the first has three products and one service, becomes two
     * SubscriberData. The first of these holds three ProductData and one ServiceData. A subscriber
     * whose product or service list is empty gets an empty list here, not null, because map on an
     * empty list returns an empty list.
     */
    override fun observeSubscribers(
        status: SubscriberStatus?,
        refresh: String?
    ): Flow<List<SubscriberData>> {
        // refresh is sent as the refresh filter and status?.status as status, and
        // either one may be null. Fields are copied one by one, so a field added to the response
        // is dropped here until it is mapped.
        return partnerRepository.fetchSubscriberCustomer(
            refresh = refresh,
            status = status?.status
        ).map { response ->
            response.getData().map { item ->
                SubscriberData(
                    id = item.id,
                    accountId = item.accountId,
                    partnerCode = item.partnerCode,
                    partnerSubscriberId = item.partnerSubscriberId,
                    status = item.status,
                    products = item.getProducts().map { product ->
                        SubscriberData.ProductData(
                            id = product.id,
                            identifier = product.identifier,
                            name = product.name,
                            productCode = product.productCode,
                            referenceId = product.referenceId,
                            status = product.status,
                            activationDate = product.activationDate,
                            expireDate = product.expireDate,
                            bundleId = product.bundleId,
                            activationLink = product.activationLink
                        )
                    },
                    services = item.getServices().map { service ->
                        SubscriberData.ServiceData(
                            id = service.id,
                            identifier = service.identifier,
                            identifierType = service.identifierType,
                            displayName = service.displayName,
                            type = service.type,
                            subType = service.subType,
                            financing = service.financing,
                            status = service.status,
                            modifyDate = service.modifyDate,
                            createDate = service.createDate
                        )
                    },
                    lastRefresh = item.lastRefresh,
                    createDate = item.createDate
                )
            }
        }
    }
}

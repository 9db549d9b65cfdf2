/*
 * Turns the repository's binding response stream into lists of domain BindingData, copying each
 * response item field by field.
 */
package datasource

import com.weldalia.trueidsdk.customer.domain.model.BindingData
import com.weldalia.trueidsdk.customer.domain.model.BindingStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import subscription.SubscriptionRepository

/**
 * Repository-backed data source implementation for bindings.
 */
internal class BindingDataSourceImpl(
    private val partnerRepository: SubscriptionRepository
) : BindingDataSource {

    /**
     * Each repository emission becomes one list in the same item order. A null bindingStatus sends
     * a null status to the repository. The response's identifierValue and createBy are renamed to
     * identifier and createdBy. Any response field not listed here is dropped.
     */
    override fun observeBindings(bindingStatus: BindingStatus?): Flow<List<BindingData>> {
        return partnerRepository.fetchBindingCustomer(bindingStatus?.status).map { response ->
            response.getData().map { item ->
                BindingData(
                    id = item.id,
                    accountId = item.accountId,
                    identifierType = item.identifierType,
                    identifier = item.identifierValue,
                    status = item.status,
                    partnerCode = item.partnerCode,
                    partnerName = item.partnerName,
                    bindingValue = item.bindingValue,
                    lastRefresh = item.lastRefresh,
                    lastRefreshBy = item.lastRefreshBy,
                    createDate = item.createDate,
                    createdBy = item.createBy
                )
            }
        }
    }
}

/*
 * Declares a Flow of binding lists whose query takes an optional BindingStatus filter.
 */
package datasource

import com.weldalia.trueidsdk.customer.domain.model.BindingData
import com.weldalia.trueidsdk.customer.domain.model.BindingStatus
import kotlinx.coroutines.flow.Flow

/**
 * Data source contract for user bindings.
 */
interface BindingDataSource {
    fun observeBindings(bindingStatus: BindingStatus?): Flow<List<BindingData>>
}

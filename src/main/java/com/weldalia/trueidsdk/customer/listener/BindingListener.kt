/*
 * Callback for a bindings request, receiving the list on success or ErrorData on failure.
 */
package com.weldalia.trueidsdk.customer.listener

import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.trueidsdk.customer.domain.model.BindingData

interface BindingListener {
    fun onBindingSuccess(bindings: List<BindingData>)
    fun onBindingError(error: ErrorData)
}

/*
 * Callback for a subscriptions request, delivering the list on success or ErrorData describing the
 * failure.
 */
package com.weldalia.trueidsdk.customer.listener

import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData

interface SubscriptionListener {
    fun onSubscriptionSuccess(subscriptions: List<SubscriptionData>)
    fun onSubscriptionError(error: ErrorData)
}

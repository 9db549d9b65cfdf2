/*
 * Callback receiving subscriber data, or a nullable error message on failure.
 */
package com.weldalia.trueidsdk.customer.listener

import com.weldalia.trueidsdk.customer.domain.model.SubscriberData

interface SubscriberListener {
    fun onSuccess(subscribers: List<SubscriberData>)
    fun onError(message: String?)
}

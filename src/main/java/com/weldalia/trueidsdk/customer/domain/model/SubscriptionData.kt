package com.weldalia.trueidsdk.customer.domain.model

/**
 * data class, [SubscriptionData]
 * Customer subscription.
 */
data class SubscriptionData(
    val accountId: String,
    val subscriptionId: String,
    val offerCode: String?,
)

package com.weldalia.trueidsdk.customer.domain.model

/**
 * enum class, [SubscriberStatus]
 * Customer subscriber card status.
 */
enum class SubscriberStatus(val status: String) {

    // status Active
    ACTIVE("active"),
    // status inactive
    INACTIVE("inactive"),
}

package com.weldalia.trueidsdk.customer.domain.model

/**
 * enum class, [SubscriptionStatus]
 * Customer subscription status.
 */
enum class SubscriptionStatus(val status: String) {
    // status Active
    ACTIVE("active"),
    // status Expired
    EXPIRED("expired"),
    // status Cancelled
    CANCELLED("cancelled"),
    // status Suspended
    SUSPENDED("suspended"),
    // status Terminated
    TERMINATED("terminated"),
}

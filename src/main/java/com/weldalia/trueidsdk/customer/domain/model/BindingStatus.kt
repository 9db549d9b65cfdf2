package com.weldalia.trueidsdk.customer.domain.model

/**
 * enum class, [BindingStatus]
 * Customer subscriber card binding status.
 */
enum class BindingStatus(val status: String) {
    // status Active
    ACTIVE("active"),
    // status inactive
    INACTIVE("inactive"),
    // status deleted
    DELETED("deleted"),
}

package com.weldalia.trueidsdk.customer.domain.model

/**
 * data class, [BindingData]
 * Customer subscriber card binding.
 */
data class BindingData(
    val id: String,
    val accountId: String,
    val identifierType: String,
    val identifier: String,
    val status: String,
    val partnerCode: String,
    val partnerName: String,
    val bindingValue: String,
    val lastRefresh: String,
    val lastRefreshBy: String,
    val createDate: String,
    val createdBy: String,
)

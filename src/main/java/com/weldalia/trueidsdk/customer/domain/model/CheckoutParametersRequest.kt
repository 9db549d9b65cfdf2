package com.weldalia.trueidsdk.customer.domain.model

/**
 * data class, [CheckoutParametersRequest]
 * Parameters added to the checkout URL; a null value is left out of the URL.
 */
data class CheckoutParametersRequest @JvmOverloads constructor(
    // offer to check out
    val offerCode: String? = null,
    // subscription the checkout belongs to
    val subscriptionId: String? = null,
)

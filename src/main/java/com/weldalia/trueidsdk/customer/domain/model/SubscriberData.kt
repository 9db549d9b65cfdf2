/*
 * A customer subscriber card, holding its ids, partner, status and timestamps, with the card's
 * products and services as nested data classes. All timestamps are kept as plain strings.
 */
package com.weldalia.trueidsdk.customer.domain.model

/**
 * data class, [SubscriberData]
 * Customer subscriber card with its products and services.
 */
data class SubscriberData(
    val id: String,
    val accountId: String,
    val partnerCode: String,
    val partnerSubscriberId: String,
    val status: String,
    val products: List<ProductData>,
    val services: List<ServiceData>,
    val lastRefresh: String,
    val createDate: String,
) {
    /**
     * Only referenceId, the activation and expiry dates, bundleId and activationLink may be null;
     * every other field is required.
     */
    data class ProductData(
        val id: String,
        val identifier: String,
        val name: String,
        val productCode: String,
        val referenceId: String?,
        val status: String,
        val activationDate: String?,
        val expireDate: String?,
        val bundleId: String?,
        val activationLink: String?,
    )

    /**
     * Only financing may be null here.
     */
    data class ServiceData(
        val id: String,
        val identifier: String,
        val identifierType: String,
        val displayName: String,
        val type: String,
        val subType: String,
        val financing: String?,
        val status: String,
        val modifyDate: String,
        val createDate: String,
    )
}

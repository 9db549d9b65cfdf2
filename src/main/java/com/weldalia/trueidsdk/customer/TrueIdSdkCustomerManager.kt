/*
 * Object facade for customer data that builds a checkout URL and loads subscribers, bindings and
 * subscriptions by delegating to a customer controller from DomainProvider. The three loaders
 * first check AuthManager.isLoggedIn(). When logged out, they report an error to the caller's
 * listener and return without resolving the controller. The loaders return nothing, so results
 * must come back through the listener handed to the controller, while the checkout URL is returned
 * directly. @JvmOverloads lets Java callers omit the trailing optional arguments, which default to
 * null.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.trueidsdk.customer.domain.model.BindingStatus
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.customer.domain.model.SubscriberStatus
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionStatus
import com.weldalia.trueidsdk.customer.listener.BindingListener
import com.weldalia.trueidsdk.customer.listener.SubscriberListener
import com.weldalia.trueidsdk.customer.listener.SubscriptionListener
import injection.DomainProvider

object TrueIdSdkCustomerManager {

    /**
     * The controller is resolved once, on first use, and reused by every function below.
     */
    private val customerControllerLazy by lazy { DomainProvider.customerController }

    private fun getCustomerController() = customerControllerLazy

    /**
     * funCheckoutUrl, Show generate url,
     * optional [CheckoutParametersRequest]
     */
    @JvmOverloads
    fun getCheckoutUrl(
        // checkout parameters
        request: CheckoutParametersRequest? = null
    ): String {
        // Unlike the three loaders, this has no login check, and a null request is passed straight
        // to the controller.
        return getCustomerController().buildCheckoutUrl(request)
    }

    /**
     * funSubscribers, list of customer subscriber card
     * need [SubscriberListener]
     */
    @Suppress("unused")
    @JvmOverloads
    fun getSubscribers(
        // call back interface
        subscriberListener: SubscriberListener,
        // status
        status: SubscriberStatus? = null,
        // action refresh
        refresh: String? = null
    ) {
        // Logged-out callers get a plain message string here, while getBinding and
        // getSubscriptions send ErrorData with code 110001.
        if (!AuthManager.isLoggedIn()) {
            subscriberListener.onError("Please login before using function.")
            return
        }
        // Null status and refresh are passed through unchanged to the controller.
        getCustomerController().loadSubscribers(subscriberListener, status, refresh)
    }

    /**
     * funBinding, subscriber card binding for customer.
     * need [BindingListener]
     */
    @Suppress("unused")
    @JvmOverloads
    fun getBinding(
        listener: BindingListener,
        status: BindingStatus? = null
    ) {
        // Uses the same code and message as getSubscriptions.
        if (!AuthManager.isLoggedIn()) {
            listener.onBindingError(
                ErrorData(
                    code = "110001",
                    message = "Please login before using function."
                )
            )
            return
        }
        getCustomerController().loadBindings(listener, status)
    }

    /**
     * funSubscription, list of customer subscription.
     * need [SubscriptionListener]
     */
    @Suppress("unused")
    @JvmOverloads
    fun getSubscriptions(
        listener: SubscriptionListener,
        status: SubscriptionStatus? = null
    ) {
        if (!AuthManager.isLoggedIn()) {
            listener.onSubscriptionError(
                ErrorData(
                    code = "110001",
                    message = "Please login before using function."
                )
            )
            return
        }
        getCustomerController().loadSubscriptions(listener, status)
    }
}

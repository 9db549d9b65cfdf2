package datasource

import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest

/**
 * Data source contract for checkout URL generation.
 */
interface CheckoutUrlSource {
    /**
     * The request is nullable, so implementations have to handle a null request.
     */
    fun buildCheckoutUrl(request: CheckoutParametersRequest?): String
}

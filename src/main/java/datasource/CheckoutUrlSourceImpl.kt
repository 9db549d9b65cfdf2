package datasource

import android.net.Uri
import auth.ConfigsModelRepository
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest

/**
 * Config-backed data source implementation for the checkout URL.
 */
internal class CheckoutUrlSourceImpl(
    private val preferenceSource: ConfigsModelRepository
) : CheckoutUrlSource {

    /**
     * The checkout page URL from the configs, with the request's non-null values added as query
     * parameters. A null request gives the configured URL unchanged.
     */
    override fun buildCheckoutUrl(request: CheckoutParametersRequest?): String {
        val baseUrl = preferenceSource.getConfigs().partner.webCheckoutUrl
        if (request == null) return baseUrl
        val builder = Uri.parse(baseUrl).buildUpon()
        request.offerCode?.let { builder.appendQueryParameter("offer_code", it) }
        request.subscriptionId?.let { builder.appendQueryParameter("subscription_id", it) }
        return builder.build().toString()
    }
}

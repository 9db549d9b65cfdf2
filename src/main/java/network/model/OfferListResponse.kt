/*
 * Gson model for an offer list reply sharing the account and binding wrapper keys; each OfferItem
 * pairs an account with a subscription.
 */
package network.model

import com.google.gson.annotations.SerializedName

class OfferListResponse {
    @SerializedName("data")
    private val data: List<OfferItem> = emptyList()

    @SerializedName("platform_module")
    private val platformModule = 0

    @SerializedName("report_dashboard")
    private val reportDashboard = 0

    @SerializedName("message")
    private val message: String = ""

    @SerializedName("code")
    private val code = 0

    fun getData(): List<OfferItem> {
        return data
    }

    class OfferItem {
        @SerializedName("account_id")
        val accountId: String = ""

        @SerializedName("subscription_id")
        val subscriptionId: String = ""

        /**
         * Unlike the two ids, an absent offer code stays null, so readers must handle null here.
         */
        @SerializedName("offer_code")
        val offerCode: String? = null
    }
}

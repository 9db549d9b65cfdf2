/*
 * Gson model for an account list reply: a top-level wrapper carries a data list plus numeric and
 * message status fields, and each Account2 item nests its services and products. Gson builds each
 * class through its no-argument constructor, then fills fields by their SerializedName keys, so
 * keys missing from the JSON keep the initial empty string, zero, empty list or null.
 */
package network.model

import com.google.gson.annotations.SerializedName

class AccountListResponse {
    /**
     * Only this list can be read from outside; the status fields below are private and have no
     * accessor in this class.
     */
    @SerializedName("data")
    private val data: List<Account2> = emptyList()

    @SerializedName("platform_module")
    private val platformModule = 0

    @SerializedName("report_dashboard")
    private val reportDashboard = 0

    @SerializedName("message")
    private val message: String = ""

    @SerializedName("code")
    private val code = 0

    fun getData(): List<Account2> {
        return data
    }

    /**
     * One subscriber account; ids, status and dates are public, while services and products are
     * reached through the getters below.
     */
    class Account2 {
        @SerializedName("id")
        val id: String = ""

        @SerializedName("account_id")
        val accountId: String = ""

        @SerializedName("partner_subscriber_id")
        val partnerSubscriberId: String = ""

        @SerializedName("partner_code")
        val partnerCode: String = ""

        @SerializedName("status")
        val status: String = ""

        @SerializedName("services")
        private val services: List<Service> = emptyList()

        @SerializedName("products")
        private val products: List<Product> = emptyList()

        @SerializedName("last_refresh")
        val lastRefresh: String = ""

        @SerializedName("create_date")
        val createDate: String = ""

        fun getServices(): List<Service> {
            return services
        }

        fun getProducts(): List<Product> {
            return products
        }

        /**
         * A service tied to the account by identifier and identifierType; only financing may be
         * null, and every other field starts as an empty string.
         */
        class Service {
            @SerializedName("id")
            val id: String = ""

            @SerializedName("identifier")
            val identifier: String = ""

            @SerializedName("identifier_type")
            val identifierType: String = ""

            @SerializedName("display_name")
            val displayName: String = ""

            @SerializedName("type")
            val type: String = ""

            @SerializedName("sub_type")
            val subType: String = ""

            @SerializedName("financing")
            val financing: String? = null

            @SerializedName("status")
            val status: String = ""

            @SerializedName("modify_date")
            val modifyDate: String = ""

            @SerializedName("create_date")
            val createDate: String = ""
        }

        /**
         * A product on the account; referenceId, activationDate, expireDate, bundleId and
         * activationLink are nullable and start as null, while the rest start as empty strings.
         */
        class Product {
            @SerializedName("id")
            val id: String = ""

            @SerializedName("identifier")
            val identifier: String = ""

            @SerializedName("product_code")
            val productCode: String = ""

            @SerializedName("name")
            val name: String = ""

            @SerializedName("status")
            val status: String = ""

            @SerializedName("reference_id")
            val referenceId: String? = null

            @SerializedName("activation_date")
            val activationDate: String? = null

            @SerializedName("expire_date")
            val expireDate: String? = null

            @SerializedName("bundle_id")
            val bundleId: String? = null

            @SerializedName("activation_link")
            val activationLink: String? = null
        }
    }
}

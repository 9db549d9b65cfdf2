/*
 * Gson model for a binding list reply with the same wrapper keys as the account list, where each
 * BindingItem links an account to an identifier for one partner. Keys absent from the JSON keep
 * the empty-string, zero or empty-list starting values.
 */
package network.model

import com.google.gson.annotations.SerializedName

class BindingListResponse {
    /**
     * Exposed only through getData(); the status fields below have no accessor.
     */
    @SerializedName("data")
    private val data: List<BindingItem> = emptyList()

    @SerializedName("platform_module")
    private val platformModule = 0

    @SerializedName("report_dashboard")
    private val reportDashboard = 0

    @SerializedName("message")
    private val message: String = ""

    @SerializedName("code")
    private val code = 0

    fun getData(): List<BindingItem> {
        return data
    }

    /**
     * One binding; every field is a non-null String starting as empty, so a missing key reads as
     * an empty string rather than null.
     */
    class BindingItem {
        @SerializedName("id")
        val id: String = ""

        @SerializedName("account_id")
        val accountId: String = ""

        @SerializedName("identifier_type")
        val identifierType: String = ""

        @SerializedName("identifier_value")
        val identifierValue: String = ""

        @SerializedName("status")
        val status: String = ""

        @SerializedName("partner_code")
        val partnerCode: String = ""

        @SerializedName("partner_name")
        val partnerName: String = ""

        @SerializedName("binding_value")
        val bindingValue: String = ""

        @SerializedName("last_refresh")
        val lastRefresh: String = ""

        @SerializedName("last_refresh_by")
        val lastRefreshBy: String = ""

        @SerializedName("create_date")
        val createDate: String = ""

        @SerializedName("create_by")
        val createBy: String = ""
    }
}

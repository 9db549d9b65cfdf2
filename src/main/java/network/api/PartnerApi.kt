/*
 * Retrofit interface whose suspend calls each GET a partner list from a full URL given per call,
 * returning the raw Response so the caller checks status and error body.
 */
package network.api

import network.model.AccountListResponse
import network.model.BindingListResponse
import network.model.OfferListResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface PartnerApi {

    /**
     * Retrofit leaves out a query parameter whose argument is null, so each filter here is
     * optional.
     */
    @GET
    suspend fun getSubscribers(
        @Url url: String,
        @Query("partner_code") partnerCode: String?,
        @Query("refresh") refresh: String?,
        @Query("status") status: String?
    ): Response<AccountListResponse>

    @GET
    suspend fun getBindings(
        @Url url: String,
        @Query("partner_code") partnerCode: String?,
        @Query("status") status: String?
    ): Response<BindingListResponse>

    @GET
    suspend fun getOffers(
        @Url url: String,
        @Query("partner_code") partnerCode: String?,
        @Query("status") status: String?
    ): Response<OfferListResponse>

}

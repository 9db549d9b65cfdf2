/*
 * Hands out data source implementations. Each getter builds a fresh instance on every read. The
 * partner-backed sources also get a fresh repository each time, because
 * PartnerRepositoryProvider.partnerRepository is itself a getter. All those repositories share the
 * one lazily built PartnerApi.
 */
package injection

import app.di.DataModule
import datasource.BindingDataSource
import datasource.BindingDataSourceImpl
import datasource.CheckoutUrlSource
import datasource.CheckoutUrlSourceImpl
import datasource.SubscriberDataSource
import datasource.SubscriberDataSourceImpl
import datasource.SubscriptionDataSource
import datasource.SubscriptionSourceImpl

/**
 * Unified provider for all data sources.
 * Creates a new data source instance on each access.
 */
object DataSourceProvider {
    val bindingDataSource: BindingDataSource
        get() = BindingDataSourceImpl(
            partnerRepository = PartnerRepositoryProvider.partnerRepository
        )

    /**
     * The checkout source is built from the configs repository in DataModule, not from the partner
     * repository.
     */
    val checkoutDataSource: CheckoutUrlSource
        get() = CheckoutUrlSourceImpl(
            preferenceSource = DataModule.createConfigsModelRepository()
        )

    val subscriberDataSource: SubscriberDataSource
        get() = SubscriberDataSourceImpl(
            partnerRepository = PartnerRepositoryProvider.partnerRepository
        )

    val subscriptionDataSource: SubscriptionDataSource
        get() = SubscriptionSourceImpl(
            partnerRepository = PartnerRepositoryProvider.partnerRepository
        )
}

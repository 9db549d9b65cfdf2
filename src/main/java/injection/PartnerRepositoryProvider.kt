package injection

import app.di.DataModule
import subscription.SubscriptionRepository
import subscription.SubscriptionRepositoryImpl

/**
 * Provider for partner repository.
 * Wires storage, preferences, device source and API service together.
 */
object PartnerRepositoryProvider {
    /**
     * Every read builds a new repository, but all of them share the single lazily created
     * apiService.
     */
    val partnerRepository: SubscriptionRepository
        get() = SubscriptionRepositoryImpl(
            storage = DataModule.storage(),
            preferenceSource = DataModule.createPreferenceSource(),
            deviceSource = DataModule.createDeviceSource(),
            api = ApiServiceProvider.apiService
        )
}

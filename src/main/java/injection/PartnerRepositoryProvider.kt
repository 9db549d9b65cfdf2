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
            authPreferenceRepository = DataModule.storage(),
            configsModelRepository = DataModule.createConfigsModelRepository(),
            sessionRepository = DataModule.createSessionRepository(),
            partnerApi = ApiServiceProvider.apiService
        )
}

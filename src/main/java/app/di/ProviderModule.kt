package app.di

import app.events.AnalyticSink
import app.events.AnalyticSinkImpl
import app.events.EventSink
import app.events.EventSinkImpl
import app.events.ScreenSink
import app.events.ScreenSinkImpl
import app.events.TrackRefreshSink
import app.events.TrackRefreshSinkImpl
import app.events.UnitSignals
import app.events.UnitSignalsImpl
import app.auth.AnalyticsEventTracker
import app.auth.AnalyticsEventTrackerImpl
import app.auth.BroadcastRefreshTokenTracker
import app.auth.ErrorEventTracker
import app.auth.ScreenTracker
import app.auth.ScreenTrackerImpl

/**
 * Every factory here returns a new instance on each call. Nothing is cached, so two callers never
 * share sink or tracker state.
 */
object ProviderModule {

    /**
     * The tracker gets its own EventSinkImpl, while the repository passed with it wraps the shared
     * DataModule.storage().
     */
    fun createLoginUseCase(): AnalyticsEventTracker {
        return AnalyticsEventTrackerImpl(
            DataModule.createEncryptor(),
            createCache()
        )
    }

    fun createProfileUseCase(): ScreenTracker {
        return ScreenTrackerImpl(
            DataModule.createEncryptor(),
            createSessionStore()
        )
    }

    fun createCache(): EventSink {
        return EventSinkImpl()
    }

    fun createSessionStore(): ScreenSink {
        return ScreenSinkImpl()
    }

    fun createDataStore(): UnitSignals {
        return UnitSignalsImpl()
    }

    /**
     * Each refresh tracker owns a fresh TrackRefreshSinkImpl.
     */
    fun createRefreshUseCase(): ErrorEventTracker {
        return BroadcastRefreshTokenTracker(
            createTokenStore()
        )
    }

    fun createTokenStore(): TrackRefreshSink {
        return TrackRefreshSinkImpl()
    }

    fun createClock(): AnalyticSink {
        return AnalyticSinkImpl()
    }
}

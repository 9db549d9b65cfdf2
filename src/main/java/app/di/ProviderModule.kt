/*
 * Builds the analytics and tracking objects. Every method returns a new instance on each call, and
 * the module keeps no state. Both trackers pair a fresh analytics repository, built over the
 * shared DataModule.storage(), with a fresh sink, so two trackers never hold the same sink object.
 */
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

object ProviderModule {

    /**
     * The repository is new each time, but it wraps the single storage() instance, so every
     * tracker built here works against one preference store.
     */
    fun createAnalyticsEventTracker(): AnalyticsEventTracker {
        return AnalyticsEventTrackerImpl(
            DataModule.createAnalyticsRepository(),
            createEventSink()
        )
    }

    fun createScreenTracker(): ScreenTracker {
        return ScreenTrackerImpl(
            DataModule.createAnalyticsRepository(),
            createScreenSink()
        )
    }

    fun createEventSink(): EventSink {
        return EventSinkImpl()
    }

    fun createScreenSink(): ScreenSink {
        return ScreenSinkImpl()
    }

    fun createUnitSignals(): UnitSignals {
        return UnitSignalsImpl()
    }

    /**
     * The error tracker is the broadcast refresh-token implementation, which wraps its own new
     * TrackRefreshSink.
     */
    fun createErrorEventTracker(): ErrorEventTracker {
        return BroadcastRefreshTokenTracker(
            createTrackRefreshSink()
        )
    }

    fun createTrackRefreshSink(): TrackRefreshSink {
        return TrackRefreshSinkImpl()
    }

    /**
     * Returns a new AnalyticSink with no dependencies, so each view model that receives one holds
     * its own.
     */
    fun createAnalyticSink(): AnalyticSink {
        return AnalyticSinkImpl()
    }
}

/*
 * Receives analytics from the SDK, each kind as its own model: screens, events, Firebase tracking
 * and refresh-token state.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel

interface AuthAnalyticsListener {
    fun onReceiveScreen(screens: Screens)
    /**
     * Events carries a category, an action name and a label.
     */
    fun onReceiveEvent(events: Events)
    fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel)
    fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel)
}

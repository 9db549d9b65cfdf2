/*
 * Tracks errors by packing event name, code and message into one refresh token tracking model and
 * emitting it to the sink.
 */
package app.auth

import app.events.TrackRefreshSink
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel

class BroadcastRefreshTokenTracker(
    private val broadcastStateRefreshTokenRepository: TrackRefreshSink,
) : ErrorEventTracker {

    override fun trackError(eventName: String, errorCode: String?, errorMessage: String?) {
        broadcastStateRefreshTokenRepository.emit(
            TrackRefreshTokenModel(eventName, errorCode, errorMessage),
        )
    }
}

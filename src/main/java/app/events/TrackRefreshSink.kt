/*
 * Contract for emitting TrackRefreshTokenModel values and collecting them as a flow.
 */
package app.events

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import kotlinx.coroutines.flow.Flow

interface TrackRefreshSink {
    fun emit(event: TrackRefreshTokenModel)
    fun observe(): Flow<TrackRefreshTokenModel>
}

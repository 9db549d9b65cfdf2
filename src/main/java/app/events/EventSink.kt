/*
 * Contract for sending Events and collecting them as a flow.
 */
package app.events

import com.weldalia.authentication.domain.model.Events
import kotlinx.coroutines.flow.Flow

interface EventSink {
    fun emit(event: Events)
    fun observe(): Flow<Events>
}

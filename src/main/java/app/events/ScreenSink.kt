/*
 * Contract for publishing Screens values and observing them as a flow.
 */
package app.events

import com.weldalia.authentication.domain.model.Screens
import kotlinx.coroutines.flow.Flow

interface ScreenSink {
    fun emit(screens: Screens)
    fun observe(): Flow<Screens>
}

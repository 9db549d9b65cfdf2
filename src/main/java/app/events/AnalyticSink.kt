/*
 * Contract for pushing AnalyticFirebaseModel values in and reading them back as a flow.
 */
package app.events

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import kotlinx.coroutines.flow.Flow

interface AnalyticSink {
    fun emit(analyticFirebaseModel: AnalyticFirebaseModel)
    fun observe(): Flow<AnalyticFirebaseModel>
}

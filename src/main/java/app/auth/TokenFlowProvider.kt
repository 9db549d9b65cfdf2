/*
 * Contract for a callable provider of a string token flow.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface TokenFlowProvider {
    operator fun invoke(): Flow<String>
}

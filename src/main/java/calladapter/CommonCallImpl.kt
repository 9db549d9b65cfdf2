/*
 * Wraps a Retrofit Call and an optional executor as a CommonCall.
 */
package calladapter

import java.util.concurrent.Executor
import retrofit2.Call

internal class CommonCallImpl<T>(
    private val call: Call<T>,
    private val callbackExecutor: Executor?
) : CommonCall<T>

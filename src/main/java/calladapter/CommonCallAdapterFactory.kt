/*
 * Supplies Retrofit with adapters for API methods that return CommonCall<T>. Retrofit calls get()
 * for each interface method. A match yields a CommonCallAdapter that reports T as the body type
 * and wraps every Call in a CommonCallImpl along with Retrofit's callback executor.
 */
package calladapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * CommonCallAdapterFactory - Factory for creating CallAdapters for CommonCall.
 */
class CommonCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        val rawType = getRawType(returnType)
        // Any other return type gives null, so Retrofit moves on to its next registered adapter
        // factory.
        return when (rawType) {
            CommonCall::class.java -> {
                // Get the generic type of CommonCall<T>
                val callType = returnType as? ParameterizedType
                    ?: error("CommonCall must have generic type (e.g., CommonCall<ResponseBody>)")

                // Index 0 is T. For CommonCall<ResponseBody> this is ResponseBody, the type the
                // converters must produce.
                val responseType = getParameterUpperBound(0, callType)
                // Declared nullable, so the executor handed to CommonCallImpl may be null.
                val callbackExecutor = retrofit.callbackExecutor()
                CommonCallAdapter<Any>(responseType, callbackExecutor)
            }
            else -> null
        }
    }

    private class CommonCallAdapter<R>(
        private val responseType: Type,
        private val callbackExecutor: Executor?
    ) : CallAdapter<R, CommonCall<R>> {

        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): CommonCall<R> =
            CommonCallImpl(call, callbackExecutor)
    }
}

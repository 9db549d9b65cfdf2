/*
 * Bridges listener-style callers to flow-based data sources. Each load method collects one
 * source's flow in this object's own coroutine scope, with the source's work shifted to the IO
 * dispatcher, and passes every emitted value to the listener's success callback and an error's
 * message to its error callback. Every call starts its own collection, so repeated calls run side
 * by side. Building the checkout URL is a direct synchronous call.
 */
package app.customer.flow

import base.ScopedViewModel
import com.weldalia.trueidsdk.customer.domain.model.BindingStatus
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.customer.domain.model.SubscriberStatus
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionStatus
import com.weldalia.trueidsdk.customer.listener.BindingListener
import com.weldalia.trueidsdk.customer.listener.SubscriberListener
import com.weldalia.trueidsdk.customer.listener.SubscriptionListener
import datasource.BindingDataSource
import datasource.CheckoutUrlSource
import datasource.SubscriberDataSource
import datasource.SubscriptionDataSource
import dispatcher.CoroutineDispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.util.toErrorData

class CustomerController(
    private val getSubscribersUseCase: SubscriberDataSource,
    private val getBindingUseCase: BindingDataSource,
    private val getSubscriptionsUseCase: SubscriptionDataSource,
    private val getCheckoutUrlUseCase: CheckoutUrlSource,
    private val coroutineDispatcher: CoroutineDispatchers,
) : ScopedViewModel() {

    fun loadSubscribers(
        listener: SubscriberListener?,
        status: SubscriberStatus?,
        refresh: String?,
    ) {
        // flowOn moves only the upstream source onto IO, while onEach and catch run in this
        // scope's context. Since catch comes after onEach, an exception thrown by onSuccess also
        // reaches onError, and collection stops after any error. With a null listener the flow is
        // still collected but its results are dropped.
        getSubscribersUseCase.observeSubscribers(status, refresh)
            .flowOn(coroutineDispatcher.ioDispatcher())
            .onEach { subscribers ->
                listener?.onSuccess(subscribers)
            }
            .catch { throwable ->
                listener?.onError(throwable.message)
            }
            .launchIn(this)
    }

    fun loadBindings(
        listener: BindingListener,
        status: BindingStatus?,
    ) {
        // Same pipeline as loadSubscribers, but the listener cannot be null and the error message
        // is converted with toErrorData before delivery.
        getBindingUseCase.observeBindings(
            bindingStatus = status,
        )
            .flowOn(coroutineDispatcher.ioDispatcher())
            .onEach { bindings ->
                listener.onBindingSuccess(bindings)
            }
            .catch { throwable ->
                listener.onBindingError(throwable.message.toErrorData())
            }
            .launchIn(this)
    }

    fun loadSubscriptions(
        listener: SubscriptionListener,
        status: SubscriptionStatus?,
    ) {
        getSubscriptionsUseCase.observeSubscriptions(status)
            .flowOn(coroutineDispatcher.ioDispatcher())
            .onEach { subscriptions ->
                listener.onSubscriptionSuccess(subscriptions)
            }
            .catch { throwable ->
                listener.onSubscriptionError(throwable.message.toErrorData())
            }
            .launchIn(this)
    }

    /**
     * Runs on the caller's thread with no dispatcher switch, so it blocks for as long as the
     * source takes.
     */
    fun buildCheckoutUrl(request: CheckoutParametersRequest?): String {
        return getCheckoutUrlUseCase.buildCheckoutUrl(request)
    }
}

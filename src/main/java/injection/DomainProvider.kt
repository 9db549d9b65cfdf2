package injection

import app.customer.flow.CustomerController
import core.DispatcherFactory

/**
 * Provider for the customer controller.
 * Wires all data sources and dispatchers together for the Controller.
 */
object DomainProvider {
    /**
     * Every read builds a new CustomerController with four newly built data sources, so callers
     * should keep the instance they get.
     */
    val customerController: CustomerController
        get() = CustomerController(
            getSubscribersUseCase = DataSourceProvider.subscriberDataSource,
            getBindingUseCase = DataSourceProvider.bindingDataSource,
            getSubscriptionsUseCase = DataSourceProvider.subscriptionDataSource,
            getCheckoutUrlUseCase = DataSourceProvider.checkoutDataSource,
            coroutineDispatcher = DispatcherFactory.coroutineDispatcher()
        )
}

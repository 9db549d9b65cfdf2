package injection

import app.customer.flow.CustomerController
import app.dispatchers.DispatcherFactory

/**
 * Provider for the customer controller.
 * Wires all data sources and dispatchers together for the Controller.
 */
object DomainProvider {
    /**
     * Every read builds a new CustomerController with four newly built data sources, so callers
     * should keep the instance they get.
     */
    val repository: CustomerController
        get() = CustomerController(
            subscriberDataSource = DataSourceProvider.subscriberDataSource,
            bindingDataSource = DataSourceProvider.bindingDataSource,
            subscriptionDataSource = DataSourceProvider.subscriptionDataSource,
            checkoutUrlDataSource = DataSourceProvider.checkoutDataSource,
            dispatchers = DispatcherFactory.dispatchers()
        )
}

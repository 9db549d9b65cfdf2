/*
 * Supplies the shared function that builds AuthWebViewModel through FeatureFactory, and
 * MappingWebViewActivity passes it to its view model factory.
 */
package com.weldalia.authentication.presentation.identification

import app.auth2.AuthWebViewModel
import app.di.FeatureFactory

internal class ViewModelInitializer private constructor() : () -> AuthWebViewModel {

    override fun invoke(): AuthWebViewModel {
        return FeatureFactory.createAuthWebViewModel()
    }

    companion object {
        val instance = ViewModelInitializer()
    }
}

/*
 * Function object returning DataModule's preference storage, used as LoginService's lazy
 * initializer.
 */
package com.vellelia.truelifelogin.authentication

import app.di.DataModule
import auth.AuthPreferenceRepository

internal object ServiceInitializer : () -> AuthPreferenceRepository {

    override fun invoke(): AuthPreferenceRepository {
        return DataModule.storage()
    }
}

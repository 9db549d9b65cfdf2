/*
 * Android bound service that creates a new SilentLoginAuthenticator on each onBind call and
 * returns its iBinder.
 */
package com.weldalia.authentication.service.silentlogin

import android.app.Service
import android.content.Intent
import app.auth.account.SilentLoginAuthenticator

class SilentLoginService : Service() {

    override fun onBind(intent: Intent?) = SilentLoginAuthenticator(this).iBinder
}

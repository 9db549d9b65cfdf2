/*
 * Called when single sign-on completes or is revoked; neither call carries data.
 */
package com.weldalia.authentication.presentation

interface SingleSignOnListener {
    fun onCompleted()
    fun onRevoke()
}

/*
 * Tests the customer-data calls and the SDK settings. A helper fires the subscriber, binding and
 * subscription requests together, each with a status filter, and waits until three answers are
 * recorded. The tests compare those answers when logged in, when logged out and after the server
 * revokes the session. A third test checks that custom settings hide the back or the close button
 * on the auth web screen, and that both SDK entry objects report the same version.
 */
package jobs

import android.view.View
import com.vellelia.truelifelogin.authentication.TrueIDSDK
import com.weldalia.authentication.domain.model.CustomSDKSettings
import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.sdk.R
import com.weldalia.trueidsdk.TrueIdSdk
import com.weldalia.trueidsdk.customer.TrueIdSdkCustomerManager
import com.weldalia.trueidsdk.customer.domain.model.BindingData
import com.weldalia.trueidsdk.customer.domain.model.BindingStatus
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import com.weldalia.trueidsdk.customer.domain.model.SubscriberStatus
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionStatus
import com.weldalia.trueidsdk.customer.listener.BindingListener
import com.weldalia.trueidsdk.customer.listener.SubscriberListener
import com.weldalia.trueidsdk.customer.listener.SubscriptionListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class CustomerTest {

    /**
     * The three calls can answer in any order, so callers compare sets; each success line packs
     * the fields under test into slash-separated text.
     */
    private fun lists(): Recorder {
        val result = Recorder()
        TrueIdSdkCustomerManager.getSubscribers(object : SubscriberListener {
            override fun onSuccess(subscribers: List<SubscriberData>) =
                result.add("subscribers " + subscribers.joinToString { "${it.partnerSubscriberId}/${it.status}/${it.partnerCode}/${it.services.single().status}" })
            override fun onError(message: String?) = result.add("subscribers error $message")
        }, SubscriberStatus.INACTIVE)
        TrueIdSdkCustomerManager.getBinding(object : BindingListener {
            override fun onBindingSuccess(bindings: List<BindingData>) =
                result.add("bindings " + bindings.joinToString { "${it.id}/${it.status}/${it.identifier}/${it.createdBy}" })
            override fun onBindingError(error: ErrorData) = result.add("bindings error ${error.code} ${error.message}")
        }, BindingStatus.DELETED)
        TrueIdSdkCustomerManager.getSubscriptions(object : SubscriptionListener {
            override fun onSubscriptionSuccess(subscriptions: List<SubscriptionData>) =
                result.add("subscriptions " + subscriptions.joinToString { "${it.subscriptionId}/${it.offerCode}" })
            override fun onSubscriptionError(error: ErrorData) = result.add("subscriptions error ${error.code} ${error.message}")
        }, SubscriptionStatus.EXPIRED)
        // Only the count is awaited, since one answer per listener is expected.
        Sdk.waitFor("three answers") { result.events.size == 3 }
        return result
    }

    /** J20: logged in, each list is the user's own (the server refuses any other id) filtered by status; logged out, each listener gets its error. */
    @Test
    fun customerDataForTheLoggedInUser() {
        Sdk.start()
        assertEquals("success", Sdk.login())
        AuthManager.setPartnerCode("PC1")
        val uid = Sdk.server.pageUser
        val mobile = Sdk.server.users.getValue(uid).mobile
        // The expected ids follow the fake server's per-user naming, and each filter leaves one
        // entry: the user's second subscriber, third binding and second subscription.
        assertEquals(
            setOf(
                "subscribers ps-$uid-2/inactive/PC1/inactive",
                "bindings bind-$uid-3/deleted/$mobile/user$uid",
                "subscriptions sn-$uid-2/OFFER2"
            ),
            lists().events.toSet()
        )
        // The checkout URL is the server base URL with the offer code and the subscription id as
        // query parameters, in that order.
        assertEquals(
            "${Sdk.server.baseUrl}checkout?offer_code=OFFER1&subscription_id=sn-$uid-1",
            TrueIdSdkCustomerManager.getCheckoutUrl(CheckoutParametersRequest("OFFER1", "sn-$uid-1"))
        )

        Sdk.logout()
        // When logged out, the subscriber error carries only the message, while the other two put
        // their error code in front of it.
        val message = "Please login before using function."
        assertEquals(
            setOf("subscribers error $message", "bindings error 110001 $message", "subscriptions error 110001 $message"),
            lists().events.toSet()
        )
    }

    /** J20 error path: when the server refuses the session, each listener gets the refusal, not a list. */
    @Test
    fun refusedSessionReachesEachListener() {
        Sdk.start()
        assertEquals("success", Sdk.login())
        Sdk.server.revokeUser(Sdk.server.pageUser)
        val answers = lists().events
        // The subscriber listener gets a raw message, so the 401 is matched inside its JSON text;
        // the other two expose it as the error code. The answers serve as the failure message.
        assertEquals(answers.toString(), 3, answers.count { it.matches(Regex("(subscribers error .*\"code\":\"401\".*|bindings error 401 .*|subscriptions error 401 .*)")) })
    }

    /** J19: the SDK settings hide the auth screen's buttons; the version is the SDK's (also through TrueIDSDK). */
    @Test
    fun sdkSettingsHideTheAuthScreensButtons() {
        Sdk.start()
        Sdk.host()
        // The settings are set before login, so the auth screen opened next reads them.
        TrueIdSdk.customSDKSettings = CustomSDKSettings(isHiddenBackLoginButton = true, isHiddenCloseLoginButton = false)
        AuthManager.login(Sdk.loginListener())
        val screen = Sdk.openScreen(AuthWebViewActivity::class.java)
        // A hidden button becomes INVISIBLE rather than GONE; polling waits until the screen has
        // applied the settings.
        Sdk.waitFor("settings applied") { screen.findViewById<View>(R.id.btnBack)!!.visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnClose)!!.visibility)

        // Flipping both flags and logging in again shows that each new screen reads the current
        // settings.
        TrueIdSdk.customSDKSettings = CustomSDKSettings(isHiddenBackLoginButton = false, isHiddenCloseLoginButton = true)
        AuthManager.login(Sdk.loginListener())
        val again = Sdk.openScreen(AuthWebViewActivity::class.java)
        Sdk.waitFor("settings applied") { again.findViewById<View>(R.id.btnClose)!!.visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.btnBack)!!.visibility)

        // The legacy facade must return exactly the same version pair.
        assertEquals(5022 to "5.2.2", TrueIdSdk.versionCode() to TrueIdSdk.versionName())
        assertEquals(TrueIdSdk.versionCode() to TrueIdSdk.versionName(), TrueIDSDK.versionCode() to TrueIDSDK.versionName())
    }
}

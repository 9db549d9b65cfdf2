// Example host app: one AppCompatActivity that does a host's part (initial, lifecycle, listeners,
// login, then the profile and a valid access token) against the stand-in server, under Robolectric.
// Run: mvn -B test -Dtest=ExampleHostApp -Dsurefire.failIfNoSpecifiedTests=false
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.SingleSignOnListener
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.sdk.R
import java.util.concurrent.CountDownLatch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.StandInServer

/**
 * Runs the whole host flow from onCreate, and the test polls done to learn when that flow has
 * reached an end.
 */
class HostActivity : AppCompatActivity() {
    /**
     * Starts at one, so the first finish releases the test's wait and any later countDown has no
     * effect.
     */
    val done = CountDownLatch(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthManager.initial(this)
        AuthManager.addLifecycleOwner(this)
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() = println("single sign-on: completed")
            override fun onRevoke() = println("single sign-on: revoked")
        })
        // The calls are chained: the profile is requested only inside onLoginSuccess, and the
        // access token only inside the profile's onSuccess, so each step waits for the one before
        // it.
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() {
                println("login: success")
                AuthManager.getProfile(object : ProfileListener {
                    override fun onSuccess(profile: ProfileModel) {
                        println("profile: ${Gson().toJson(profile)}")
                        AuthManager.getAccessToken(object : AccessTokenListener {
                            override fun onSuccess(accessToken: String) = finish("valid access token: $accessToken")
                            override fun onError(message: String?) = finish("access token error: $message")
                        })
                    }

                    override fun onError(message: String?) = finish("profile error: $message")
                })
            }

            override fun onLoginError(message: String?) = finish("login error: $message")
            override fun onLoginCancel() = finish("login cancelled")
        })
    }

    /**
     * This finish takes a String, so it overloads Activity.finish() rather than overriding it: the
     * activity stays open, and only the printed line and the latch count change.
     */
    private fun finish(message: String) {
        println(message)
        done.countDown()
    }
}

/**
 * Robolectric runs the Android classes on the JVM, so the activities below are built without a
 * device.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostApp {
    @Test
    fun run() {
        val server = StandInServer.shared
        val app = RuntimeEnvironment.getApplication()
        // Android installs the library's provider on first use of its authority: the SDK starts.
        app.contentResolver.getType(Uri.parse("content://com.weldalia.authentication.sdk.initializer/"))
        // Polls every 20 ms until an entry named configs exists in the app's files directory, and
        // only then builds the host activity.
        while (!java.io.File(app.filesDir, "configs").exists()) Thread.sleep(20)
        // setup() takes the activity through create, start and resume, so HostActivity.onCreate,
        // and with it the login call, runs here.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The sign-in screen opens; its WebView gets the stand-in page's redirect, as a real page sends it.
        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The sign-in screen's WebView, found by its id in the SDK's layout.
        val webView = screen.findViewById<WebView>(R.id.webView)
        // Runs pending main-thread work until the WebView has been asked to load a page, because
        // the screen requests its first page after setup returns.
        while (shadowOf(webView).lastLoadedUrl == null) ShadowLooper.idleMainLooper()
        // Gives the client the redirect URL that the server pairs with the loaded page, as if the
        // page itself had navigated there.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, server.redirectFor(shadowOf(webView).lastLoadedUrl))
        // Runs main-looper tasks and then sleeps briefly, over and over, so results from other
        // threads can be posted, until any finish path brings done to zero.
        while (host.done.count > 0) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}

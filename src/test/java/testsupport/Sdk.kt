package testsupport

import android.app.Application
import android.hardware.biometrics.BiometricManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.di.DataModule
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.AuthRegisterActionListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.sdk.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLooper
import stubs.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import org.json.JSONObject

/** What the host app and Android do around the library in the tests. */
object Sdk {
    val server: StandInServer get() = StandInServer.shared

    /** Android installs the manifest's provider on the first use of its authority; that starts the SDK. */
    fun start(): Application {
        server
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.getType(Uri.parse("content://com.weldalia.authentication.sdk.initializer/"))
        waitFor("remote config") { DataModule.createConfigsModelRepository().getConfigs().apiJwkUrl.isNotEmpty() }
        // This app's own fetch has landed once its encrypted copy is written.
        waitFor("config fetch") { java.io.File(app.filesDir, "configs").exists() }
        return app
    }

    fun waitFor(what: String, check: () -> Boolean) {
        repeat(300) {
            if (check()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** A host activity that does the host's part: initial and addLifecycleOwner. */
    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        AuthManager.initial(it)
        AuthManager.addLifecycleOwner(it)
    }

    /**
     * Starts the screen that the library asked Android for, waits for its page and hands the
     * stand-in page's redirect (changed by [edit]) to the screen's own WebViewClient, as a WebView would.
     */
    fun <T : AppCompatActivity> answerPage(screen: Class<T>, edit: (String) -> String = { it }): T {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitFor("page") { shadowOf(webView).lastLoadedUrl != null }
        val redirect = edit(server.redirectFor(shadowOf(webView).lastLoadedUrl))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        return activity
    }

    /** Logs in through the sign-in screen and returns what the listener heard. */
    fun login(): String {
        host()
        val result = Recorder()
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() = result.add("success")
            override fun onLoginError(message: String?) = result.add("error $message")
            override fun onLoginCancel() = result.add("cancel")
        })
        answerPage(com.weldalia.authentication.presentation.login.AuthWebViewActivity::class.java)
        return result.await()
    }

    /** Starts the screen that the library asked Android for, without answering its page. */
    fun <T : AppCompatActivity> openScreen(screen: Class<T>): T =
        Robolectric.buildActivity(screen, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()

    /** A login / register / recovery listener that records what the host hears. */
    fun loginListener(result: Recorder = Recorder()) = object : AuthRegisterActionListener {
        override fun onLoginSuccess() = result.add("success")
        override fun onLoginError(message: String?) = result.add("error $message")
        override fun onLoginCancel() = result.add("cancel")
        override fun onRetrievedLoginCode(loginCode: String?) = result.add("code $loginCode")
    }

    /** Logs out as the host does and returns what the listener heard. */
    fun logout(): String {
        val result = Recorder()
        AuthManager.logout(object : LogoutListener {
            override fun onCompleted() = result.add("completed")
        })
        return result.await()
    }

    /** Another app on the device (same SDK) signs in as [uid] by a login code and gets tokens with root tokens. */
    fun signInElsewhere(uid: Int, clientId: String = ""): JSONObject {
        val pageUser = server.pageUser
        server.pageUser = uid
        val redirect = server.redirectFor("${server.baseUrl}recovery")
        server.pageUser = pageUser
        val loginCode = JSONObject(URLDecoder.decode(redirect.substringAfter("?"), "UTF-8")).getString("login_code")
        val connection = URL("${server.baseUrl}token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write("login_code=$loginCode&client_id=$clientId&root_token=1".toByteArray()) }
        return JSONObject(connection.inputStream.reader().readText())
    }

    /** The device's biometric sensor: strong biometrics enrolled, or none usable. */
    fun biometricSensor(canAuthenticate: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(canAuthenticate)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
    }

    /** The callback the code registered with the biometric prompt shown over [activity]; the sensor answers through it. */
    fun promptCallback(activity: FragmentActivity): BiometricPrompt.AuthenticationCallback {
        val prompt = ViewModelProvider(activity).get(BiometricViewModel::class.java)
        return BiometricViewModel::class.java.getDeclaredMethod("getClientCallback").apply { isAccessible = true }
            .invoke(prompt) as BiometricPrompt.AuthenticationCallback
    }
}

/** Collects what listeners report, from any thread. */
class Recorder {
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    fun add(event: String) {
        events += event
    }

    fun await(): String {
        Sdk.waitFor("a listener's answer") { events.isNotEmpty() }
        return events.first()
    }
}

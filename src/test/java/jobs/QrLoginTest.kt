/*
 * Tests QR-code login. startQrLogin opens the QR screen through AuthManager and captures the
 * scanner request it launches, and scanned feeds a result back as if the portrait scanner had read
 * a code. The tests cover confirming and cancelling the confirmation dialog, a denied camera and
 * sending QR data directly without the scanner. They check the QR logins the fake server records.
 */
package jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import com.google.zxing.client.android.Intents
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.QrCodeLoginListener
import com.weldalia.authentication.presentation.qr.CapturePortraitActivity
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.Recorder
import testsupport.Sdk

@RunWith(RobolectricTestRunner::class)
class QrLoginTest {

    /**
     * Each callback records one word or the error message, so assertions compare whole strings.
     */
    private fun listener(result: Recorder) = object : QrCodeLoginListener {
        override fun onSuccess() = result.add("success")
        override fun onError(message: String?) = result.add("error $message")
        override fun onCancel() = result.add("cancel")
    }

    /** Starts QR login as the host does; returns the QR screen and the scanner request it made. */
    private fun startQrLogin(result: Recorder): Pair<QrLoginActivity, Intent> {
        AuthManager.loginByQrCode(listener(result))
        val qr = Sdk.openScreen(QrLoginActivity::class.java)
        // The QR screen must already have started an activity for result; the captured request is
        // kept so that results can be matched back to it.
        val scan = shadowOf(qr).nextStartedActivityForResult
        assertEquals(CapturePortraitActivity::class.java.name, scan.intent.component?.className)
        return qr to scan.intent
    }

    /**
     * The scan result arrives as the scanner library's RESULT extra in an intent with its scan
     * action, the form the QR screen reads.
     */
    private fun scanned(qr: Activity, request: Intent, contents: String) =
        shadowOf(qr).receiveResult(request, Activity.RESULT_OK, Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents))

    /** J13: scan, confirm, and the server records the QR login; the dialog's cancel is the host's cancel. */
    @Test
    fun qrLoginThroughTheScanner() {
        Sdk.start()
        assertEquals("success", Sdk.login())
        val json = """{"session":"tv-1"}"""
        val result = Recorder()
        val (qr, request) = startQrLogin(result)
        scanned(qr, request, json)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.buttonConfirm)!!.performClick()
        assertEquals("success", result.await())
        // The server records the logged-in user paired with the exact scanned contents.
        assertEquals(Sdk.server.pageUser to json, Sdk.server.qrLogins.last())
        assertTrue(qr.isFinishing)

        val logins = Sdk.server.qrLogins.size
        val cancelled = Recorder()
        val (again, request2) = startQrLogin(cancelled)
        scanned(again, request2, json)
        // Cancelling the dialog must reach the host as a cancel, finish the QR screen and add no
        // QR login on the server.
        ShadowDialog.getLatestDialog().cancel()
        assertEquals("cancel", cancelled.await())
        assertTrue(again.isFinishing)
        assertEquals(logins, Sdk.server.qrLogins.size)
    }

    /** J13: a denied camera closes the scanner and the flow; the next scan asks for the permission by dialog. */
    @Test
    fun deniedCamera() {
        Sdk.start()
        assertEquals("success", Sdk.login())
        val (qr, request) = startQrLogin(Recorder())
        val scanner = Robolectric.buildActivity(CapturePortraitActivity::class.java, request).setup().get()
        // Simulates the user denying the camera for the scanner's permission request; the scanner
        // must then finish with result code 100.
        scanner.onRequestPermissionsResult(250, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(scanner.isFinishing)
        assertEquals(100, shadowOf(scanner).resultCode)
        // That result is handed back to the QR screen by hand, and the screen must then finish.
        shadowOf(qr).receiveResult(request, 100, null)
        assertTrue(qr.isFinishing)

        val (_, next) = startQrLogin(Recorder())
        // After a denial, the next scanner request is flagged with key_ignore_camera_permission.
        assertTrue(next.getBooleanExtra("key_ignore_camera_permission", false))
        val retry = Robolectric.buildActivity(CapturePortraitActivity::class.java, next).setup().get()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(ask)
        // Declining the dialog finishes the scanner once the main looper runs its queued work.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(retry.isFinishing)
    }

    /** J13: sendQrData logs in the other device directly; a refused request and a logged-out host get errors. */
    @Test
    fun sendQrData() {
        Sdk.start()
        assertEquals("success", Sdk.login())
        val sent = Recorder()
        AuthManager.sendQrData("""{"session":"tv-2"}""", listener(sent))
        assertEquals("success", sent.await())
        assertEquals(Sdk.server.pageUser to """{"session":"tv-2"}""", Sdk.server.qrLogins.last())

        val refused = Recorder()
        AuthManager.sendQrData("", listener(refused))
        // The refusal arrives with an empty message, so the answer is the prefix alone.
        assertEquals("error ", refused.await())

        Sdk.logout()
        val loggedOut = Recorder()
        AuthManager.sendQrData("{}", listener(loggedOut))
        assertEquals("error Please login before using function.", loggedOut.await())
    }
}

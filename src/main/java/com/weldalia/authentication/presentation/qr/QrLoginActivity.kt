/*
 * Runs a QR login flow and reports its outcome to a listener stored by start. onCreate either
 * opens the confirm dialog directly from a JSON string extra or asks the view model for camera
 * settings, which launch the scanner through IntentIntegrator with CapturePortraitActivity. A
 * scanned value comes back in onActivityResult and goes to the same confirm dialog; confirming
 * calls loginWithQr, whose success or error observer notifies the listener, tracks the end event
 * and finishes. Cancelling, a denied camera permission or an empty scan also finish the screen.
 */
package com.weldalia.authentication.presentation.qr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import app.di.ActivityViewModelStoreProvider
import app.di.FeatureFactory
import app.di.ViewModelFactoryProducer
import auth.scan.ConfirmScanDialog
import auth.scan.QrLoginViewModel
import com.google.zxing.integration.android.IntentIntegrator
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.presentation.QrCodeLoginListener

class QrLoginActivity : AppCompatActivity() {

    /**
     * Set on success and on a cancel already tracked, so onDestroy reports a cancel once for every
     * other way out.
     */
    private var loginCompleted = false

    /**
     * Supplies the view model through FeatureFactory; it is handed to ViewModelFactoryProducer,
     * and ViewModelLazy builds the view model on first access of viewModel.
     */
    private object DependencyProvider : () -> QrLoginViewModel {
        override fun invoke(): QrLoginViewModel = FeatureFactory.createQrLoginViewModel()
    }

    private val viewModel: QrLoginViewModel by ViewModelLazy(
        QrLoginViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProducer(DependencyProvider)
    )

    private fun observeViewModel() {

        viewModel.makeCameraData.observe(this) {
            // Each camera settings value starts a new scan, whose result returns to
            // onActivityResult.
            IntentIntegrator(this).apply {
                setCaptureActivity(CapturePortraitActivity::class.java)
                addExtra("key_open_type", "login")
                addExtra("key_language", it.language)
                addExtra(
                    "key_ignore_camera_permission",
                    it.isIgnoreCamera
                )
                setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                setPrompt(it.promptMessage)
                setCameraId(0)
                setOrientationLocked(true)
                setBeepEnabled(false)
                setBarcodeImageEnabled(false)
                initiateScan()
            }
        }

        viewModel.success.observe(this) {
            loginCompleted = true
            viewModel.trackEvent("QR_Login_End", true)
            listener?.onSuccess()
            finish()
        }

        // loginCompleted stays false on this path, so onDestroy also tracks QR_Login_Cancel after
        // this failed end event.
        viewModel.error.observe(this) {
            viewModel.trackEvent("QR_Login_End", false)
            listener?.onError(it)
            finish()
        }

        viewModel.openDialog.observe(this) {
            showScannerDialog(it.resultData, it.scanner)
        }
    }

    private fun showScannerDialog(resultData: String, scanner: ConfigsModel.ScannerGroup.Scanner?) {
        val dialog = ConfirmScanDialog(this@QrLoginActivity, scanner)
        val callback = object : ConfirmScanDialog.Callback {
            override fun onConfirm() {
                viewModel.loginWithQr(resultData)
            }

            override fun onCancel() {
                viewModel.trackEvent("QR_Login_Cancel", false)
                loginCompleted = true
                listener?.onCancel()
                finish()
            }
        }
        dialog.setCallback(callback)
        dialog.show()
        // Tracked each time the dialog opens, whether from the intent extra or from a scan.
        viewModel.trackScreen("QR_LOGIN_CONFIRM")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before the emit calls below so their results reach this screen.
        observeViewModel()

        val data = intent?.getStringExtra("key_qr_json_data")
        if (data != null) {
            // With JSON data in the intent the scanner is skipped, and neither the scan screen nor
            // the start event is tracked.
            viewModel.emitOpenDialog(data)
        } else {
            viewModel.emitCameraModel()
            viewModel.trackScreen("QR_LOGIN_SCAN")
            viewModel.trackEvent("QR_Login_Start", true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!loginCompleted) {
            viewModel.trackEvent("QR_Login_Cancel", false)
        }
        // The flow is over, so the caller's listener is let go.
        if (isFinishing) listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // 100: the scanner was closed because the camera permission was denied
        if (resultCode == 100) {
            viewModel.setIgnoreStatus(true)
            finish()
        } else {
            // parseActivityResult returns null for request codes other than the integrator's; null
            // contents, as from a cancelled scan, fall through so the screen finishes.
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.let {
                if (it.contents != null) {
                    viewModel.emitOpenDialog(it.contents)
                    return
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
            finish()
        }
    }

    companion object {
        /**
         * Static, so each call to start replaces the previous listener. With a null context
         * nothing starts and the old listener stays. Cleared when the screen finishes.
         */
        private var listener: QrCodeLoginListener? = null

        fun start(context: Context?, callback: QrCodeLoginListener) {
            context?.let {
                // The listener is stored before the activity launches so it is in place when
                // results arrive.
                listener = callback
                val intent = Intent(context, QrLoginActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}

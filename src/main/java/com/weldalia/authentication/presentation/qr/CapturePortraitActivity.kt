/*
 * Hosts a portrait barcode scanner built on CaptureManager and the scanner view from the inflated
 * layout, configured from the launching intent. onCreate sets the layout, hands the intent to
 * CaptureManager and starts decoding, then reads the open type, language and camera-permission
 * flag extras. Each lifecycle callback is passed on to CaptureManager, except that onResume shows
 * a settings dialog instead of resuming capture when the flag is set and camera permission is
 * missing. Permission results either leave the screen open, close it, or close it with result code
 * 100 for the caller.
 */
package com.weldalia.authentication.presentation.qr

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import auth2.AuthUtils
import com.journeyapps.barcodescanner.CaptureManager
import com.weldalia.authentication.sdk.R
import timber.log.Timber
import viewbinding.ActivityQrScannerBinding

internal class CapturePortraitActivity : Activity() {

    companion object

    /**
     * Inflated on first use, which is the setContentView call in onCreate; every later access
     * returns the same views.
     */
    private val binding: ActivityQrScannerBinding by lazy {
        ActivityQrScannerBinding.inflate(LayoutInflater.from(this))
    }
    private var captureManager: CaptureManager? = null
    /**
     * English dialog text is chosen only for "en"; set in onCreate, defaulting to "th" when the
     * extra is absent.
     */
    private var language: String? = null
    private var ignoreCameraPermission = false

    /**
     * Only "general" and "login" set a left drawable on the status text; any other type keeps the
     * layout's default icon.
     */
    private fun applyStatusIcon(type: String?) {
        if (type == "general") {
            binding.barcodeScanner.statusView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_scantopay,
                0,
                0,
                0
            )
        } else if (type == "login") {
            binding.barcodeScanner.statusView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_scanlogin,
                0,
                0,
                0
            )
        }
    }

    /**
     * Not cancelable, so the user must pick a button: the positive one opens app settings and
     * keeps this screen, whose onResume runs the check again on return; the negative one closes
     * the screen without a result code.
     */
    private fun showPermissionDialog() {
        val message = if (language == "en") {
            resources.getString(R.string.qr_dialog_message_en)
        } else {
            resources.getString(R.string.qr_dialog_message_th)
        }

        val positiveText = if (language == "en") {
            resources.getString(R.string.qr_dialog_positive_en)
        } else {
            resources.getString(R.string.qr_dialog_positive_th)
        }

        val negativeText = if (language == "en") {
            resources.getString(R.string.qr_dialog_negative_en)
        } else {
            resources.getString(R.string.qr_dialog_negative_th)
        }

        AlertDialog.Builder(this).apply {
            setMessage(message)
            setPositiveButton(positiveText) { _, _ ->
                openAppSettings()
            }
            setNegativeButton(negativeText) { _, _ ->
                finish()
            }
            setCancelable(false)
        }.create().show()
    }

    private fun openAppSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // initializeFromIntent comes before decode so the scan options carried by the intent are
        // in place when decoding starts; the extras read below do not change the scanner itself.
        captureManager = CaptureManager(this, binding.barcodeScanner)
        captureManager?.initializeFromIntent(intent, savedInstanceState)
        captureManager?.decode()

        intent?.let {
            val qrType = it.getStringExtra("key_open_type")

            if (qrType != null) {
                applyStatusIcon(qrType)
            }
            language = it.getStringExtra("key_language")
                ?: "th"
            ignoreCameraPermission =
                it.getBooleanExtra("key_ignore_camera_permission", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // With the flag off, capture resumes whatever the permission state; with it on, the dialog
        // replaces capture on every resume until permission is granted.
        if (ignoreCameraPermission && !AuthUtils.hasCameraPermission(this)) {
            showPermissionDialog()
        } else {
            captureManager?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        captureManager?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager?.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view gets the key first; keys it does not handle fall back to the default
        // handling.
        return binding.barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(
            keyCode,
            event
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers empty arrays and changes nothing.
        if (permissions.isEmpty()) return
        // Only the first entry is checked. When a rationale should be shown, the screen closes
        // without result code 100.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            finish()
        } else if (ActivityCompat.checkSelfPermission(
                this,
                permissions[0]
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.i("(AuthModule) Camera permission is allowed.")
        } else {
            // Result code 100 tells the caller that the camera permission was denied
            setResult(100)
            finish()
        }
    }
}

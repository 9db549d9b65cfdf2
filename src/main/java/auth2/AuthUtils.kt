/*
 * Groups stateless helpers for the sign-in flow: extracting the payload of a JWT, checking two
 * runtime permissions, testing whether a package can be launched, and showing a dialog that sends
 * the user to a URI to install an app.
 */
package auth2

import android.Manifest.permission
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import app.logging.ExceptionLogger
import com.weldalia.authentication.sdk.R
import java.io.UnsupportedEncodingException

object AuthUtils {

    /**
     * URL_SAFE decoding matches the base64url alphabet that JWT segments use. The bytes are turned
     * into text with the platform default charset.
     */
    private fun decodeBase64(encodedJwt: String): String = String(Base64.decode(encodedJwt, Base64.URL_SAFE))

    fun openUri(activity: Activity, uriString: String) {
        val intent: Intent = Intent(Intent.ACTION_VIEW).apply {
            this.data = Uri.parse(uriString)
            this.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        }

        activity.startActivity(intent)
    }

    private fun openUriAndDismiss(activity: Activity, uriString: String, dialog: DialogInterface, id: Int) {
        dialog.dismiss()
        openUri(activity, uriString)
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) = dialog.dismiss()

    /**
     * Takes the text between the first and second dots, so for aaa.bbb.ccc it decodes bbb. A token
     * with no dot is decoded whole. Null or non-base64 input gives null.
     */
    fun getPayload(jwtToken: String?): String? = if (jwtToken != null) {
        try {
            decodeBase64(jwtToken.substringAfter(".").substringBefore("."))
        } catch (unsupportedEncodingException: UnsupportedEncodingException) {
            ExceptionLogger.logHandledException(unsupportedEncodingException, "AuthUtils", "getPayload")
            null
        } catch (illegalArgumentException: IllegalArgumentException) {
            // A payload segment that is not base64
            ExceptionLogger.logHandledException(illegalArgumentException, "AuthUtils", "getPayload")
            null
        }
    } else {
        null
    }

    fun hasWritePermission(context: Context?): Boolean = context != null && PackageManager.PERMISSION_GRANTED ==
        context.checkCallingOrSelfPermission(permission.WRITE_EXTERNAL_STORAGE)

    fun hasCameraPermission(context: Context?): Boolean = context != null && PackageManager.PERMISSION_GRANTED ==
        context.checkCallingOrSelfPermission(permission.CAMERA)

    /**
     * A package counts as installed only if it has a launch intent, so an installed package
     * without a launcher activity is reported as absent.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean =
        context.packageManager.getLaunchIntentForPackage(packageName) != null

    fun showInstallDialog(activity: Activity?, uriString: String) {
        // With a null activity no dialog is shown. Cancel only dismisses the dialog; OK dismisses
        // it and then opens uriString.
        if (activity != null) {
            val alertMsg: String = activity.getString(R.string.trueid_install_app)

            val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
            alertBuilder.setMessage(alertMsg)

            alertBuilder.setNegativeButton(
                activity.getString(android.R.string.cancel),
                { dialog: DialogInterface, id: Int ->
                    dismissDialog(dialog, id)
                }
            )

            alertBuilder.setPositiveButton(
                activity.getString(android.R.string.ok),
                { dialog: DialogInterface, id: Int ->
                    openUriAndDismiss(activity, uriString, dialog, id)
                }
            )

            alertBuilder.show()
        }
    }
}

/*
 * Full-screen, titleless dialog that asks the user to confirm a scan, with its header, message and
 * button label taken from a scanner config. Pressing confirm or cancelling both dismiss the dialog
 * and then notify the optional Callback. If setCallback has not been called, user actions only
 * dismiss the dialog.
 */
package auth.scan

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams
import android.view.Window
import com.weldalia.authentication.domain.model.ConfigsModel
import app.logging.ExceptionLogger
import org.json.JSONException
import viewbinding.DialogConfirmQrBinding

class ConfirmScanDialog(context: Context, model: ConfigsModel.ScannerGroup.Scanner?) :
    Dialog(context, android.R.style.Theme_Light) {
    private var callback: Callback? = null
    /**
     * Inflated lazily with the dialog's context; the first access is in init.
     */
    private val binding = lazy { DialogConfirmQrBinding.inflate(LayoutInflater.from(context)) }

    interface Callback {
        fun onCancel()
        fun onConfirm()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(binding.value.root)
        // Set after setContentView so the window fills the whole screen instead of wrapping its
        // content.
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        try {
            // With a null model, the texts are set to null and the views show nothing.
            binding.value.textViewHeader.text = model?.confirmHeader
            binding.value.textViewMessage.text = model?.confirmMessage
            binding.value.buttonConfirm.text = model?.confirmButton
        } catch (e: JSONException) {
            ExceptionLogger.logHandledException(e, "ConfirmScanDialog", "ConfirmScanDialog.init")
        }

        // Runs on cancel(), such as the back key. A plain dismiss() from the confirm button does
        // not trigger it, so a confirm never also reports onCancel.
        setOnCancelListener {
            dismiss()
            callback?.onCancel()
        }

        binding.value.buttonConfirm.setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}

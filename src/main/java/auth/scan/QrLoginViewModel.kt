/*
 * Backs a QR-login screen. At construction it picks the scanner texts matching the stored language
 * from the configs, and it exposes screen state to the view through LiveData. The expected order:
 * emitCameraModel feeds the camera screen; after a scan, emitOpenDialog passes the result and
 * scanner texts to the confirm dialog; loginWithQr then posts to success or error. The ignore-scan
 * flag is persisted in the preference repository and read back by the next emitCameraModel.
 * Tracking calls are forwarded unchanged.
 */
package auth.scan

import androidx.lifecycle.MutableLiveData
import app.auth.AnalyticsEventTracker
import app.auth.QrLoginUseCase
import app.auth.ScreenTracker
import app.flow.FlowLauncher
import auth.AuthPreferenceRepository
import auth.ConfigsModelRepository
import base.ScopedViewModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.MakeCameraModel
import com.weldalia.authentication.domain.model.OpenDialogModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class QrLoginViewModel(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val broadcastAnalyticEventUseCase: AnalyticsEventTracker,
    private val broadcastAnalyticScreenUseCase: ScreenTracker,
    private val qrLoginUseCase: QrLoginUseCase,
    configsModelRepository: ConfigsModelRepository
) : ScopedViewModel() {
    val makeCameraData = MutableLiveData<MakeCameraModel>()
    val success = MutableLiveData<Unit>()
    val error = MutableLiveData<String>()
    val openDialog = MutableLiveData<OpenDialogModel>()
    /**
     * Null when the configs have no scanner container; the messages built from it then fall back
     * to empty or null.
     */
    private var scanner: ConfigsModel.ScannerGroup.Scanner? = null

    /**
     * Only language "th" selects the Thai texts. Any other value, including an empty one, selects
     * the English texts.
     */
    init {
        scanner = configsModelRepository.getConfigs().scanner?.let { container ->
            if (authPreferenceRepository.language == "th") container.scannerTh else container.scannerEn
        }
    }

    /**
     * The scan message becomes "" when there is no scanner or it has no message.
     */
    fun emitCameraModel() {
        makeCameraData.value = MakeCameraModel(
            authPreferenceRepository.language,
            authPreferenceRepository.isIgnoreScan,
            scanner?.scanMessage.orEmpty()
        )
    }

    fun emitOpenDialog(result: String) {
        openDialog.value = OpenDialogModel(result, scanner)
    }

    fun setIgnoreStatus(isIgnore: Boolean) {
        authPreferenceRepository.isIgnoreScan = isIgnore
    }

    /**
     * Each value the use case emits sets success. A thrown error sets error to the exception's
     * message, which may be null.
     */
    fun loginWithQr(scanData: String) {
        FlowLauncher.launch(
            qrLoginUseCase.loginWithQr(scanData)
                .onEach {
                    Timber.i("(AuthModule) sending success : $it")
                    success.value = Unit
                }
                .catch { error.value = it.message },
            this
        )
    }

    fun trackScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.trackScreen(screenName)
    }

    fun trackEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.trackEvent(eventName, isSuccess)
    }
}

package com.aldalin.gameraMobile.viewmodels

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.aldalin.gameraMobile.R
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.IQDevice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Joins the phone app to the watch app through the Connect IQ SDK, which DeviceListViewModel
 * creates and initializes: finds the watch app on a connected device, opens it, and turns its
 * messages into photos.
 */
class ConnectIQAppViewModel(val application: Application) : ViewModel() {

    companion object {
        private const val TAG = "ConnectIQAppViewModel"

        /** The watch app's Connect IQ application ID, also its store ID. */
        const val WATCH_APP_ID = "5b2f6a34-4c1e-4d0c-9b6e-8f3a2c7d1e90"
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var device: IQDevice? = null
    private var iqApp: IQApp? = null

    private val _iqAppStatus = MutableStateFlow<IQApp.IQAppStatus?>(null)
    val iqAppStatus: StateFlow<IQApp.IQAppStatus?> = _iqAppStatus.asStateFlow()

    /** Set by the camera screen while it is shown; a message from the watch app calls it. */
    var takePhotoCallback: (() -> Unit)? = null

    private val connectIQ: ConnectIQ get() = ConnectIQ.getInstance()

    private val appEventListener = ConnectIQ.IQApplicationEventListener { _, _, message, status ->
        Log.d(TAG, "Message from the watch: $message ($status)")
        if (status == ConnectIQ.IQMessageStatus.SUCCESS) {
            mainHandler.post { takePhotoCallback?.invoke() }
        }
    }

    /**
     * Looks up the watch app on a device that just connected, keeps its status and listens for
     * its messages.
     */
    fun initDevice(device: IQDevice) {
        this.device = device
        try {
            connectIQ.getApplicationInfo(WATCH_APP_ID, device, object : ConnectIQ.IQApplicationInfoListener {
                override fun onApplicationInfoReceived(app: IQApp) {
                    iqApp = app
                    _iqAppStatus.value = app.status
                    try {
                        connectIQ.registerForAppEvents(device, app, appEventListener)
                    } catch (e: Exception) {
                        Log.e(TAG, "Could not register for app events", e)
                    }
                }

                override fun onApplicationNotInstalled(applicationId: String) {
                    iqApp = null
                    _iqAppStatus.value = IQApp.IQAppStatus.NOT_INSTALLED
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Could not get application info", e)
            _iqAppStatus.value = IQApp.IQAppStatus.UNKNOWN
        }
    }

    /**
     * Opens the watch app on the initialized device; the watch's reply is toasted.
     */
    fun openApp() {
        val currentDevice = device ?: return
        val app = iqApp ?: return
        try {
            connectIQ.openApplication(currentDevice, app) { _, _, status ->
                val message = when (status) {
                    ConnectIQ.IQOpenApplicationStatus.PROMPT_SHOWN_ON_DEVICE -> application.getString(R.string.open_app_open)
                    ConnectIQ.IQOpenApplicationStatus.APP_IS_ALREADY_RUNNING -> application.getString(R.string.open_app_already_open)
                    ConnectIQ.IQOpenApplicationStatus.APP_IS_NOT_INSTALLED -> application.getString(R.string.gamerasnap_on_garmin_not_installed)
                    else -> status.toString()
                }
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not open the watch app", e)
        }
    }

    /**
     * Opens the watch app's page in the Connect IQ store; false when the store cannot be opened
     * for its ID.
     */
    fun openStore(): Boolean = try {
        connectIQ.openStore(WATCH_APP_ID)
    } catch (e: Exception) {
        Log.e(TAG, "Could not open the store", e)
        false
    }
}

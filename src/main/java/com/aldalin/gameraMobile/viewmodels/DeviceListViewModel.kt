/*
 * Publishes the Connect IQ devices known to the SDK, and their statuses, as state flows.
 * startConnectIQInitialization initializes the SDK, and the ready callback then runs loadDevices.
 * loadDevices records each device's status and registers for its status events. Those events
 * update the shared list and status map, and a CONNECTED event passes the device to
 * ConnectIQAppViewModel.initDevice. onCleared unregisters the events and shuts the SDK down.
 */
package com.aldalin.gameraMobile.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DeviceListViewModel(
    private val connectIQAppViewModel: ConnectIQAppViewModel
) : ViewModel() {

    companion object {
        private const val TAG = "DeviceListViewModel"
    }

    private val _devices = MutableStateFlow<List<IQDevice>>(emptyList())
    val devices: StateFlow<List<IQDevice>> = _devices.asStateFlow()

    // IQDevice.equals compares only the device ID, so a list whose statuses changed equals the
    // old one and is not emitted; the statuses are published here by device ID.
    private val _deviceStatuses = MutableStateFlow<Map<Long, IQDevice.IQDeviceStatus>>(emptyMap())
    val deviceStatuses: StateFlow<Map<Long, IQDevice.IQDeviceStatus>> = _deviceStatuses.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isSdkReady = MutableStateFlow(false)
    val isSdkReady: StateFlow<Boolean> = _isSdkReady.asStateFlow()

    /**
     * Created on first use, with the wireless connection type and the shared view model's
     * application context.
     */
    private val connectIQ: ConnectIQ by lazy {
        ConnectIQ.getInstance(
            connectIQAppViewModel.application,
            ConnectIQ.IQConnectType.WIRELESS
        )
    }

    private val connectIQListener = object : ConnectIQ.ConnectIQListener {
        override fun onSdkReady() {
            _isSdkReady.value = true
            // The device flows are filled only after the SDK reports it is ready.
            loadDevices()
        }

        // Initialization failures reported here by the SDK are handled apart from the exceptions
        // caught in startConnectIQInitialization, but both set error and mark the SDK not ready.
        override fun onInitializeError(errStatus: ConnectIQ.IQSdkErrorStatus) {
            val errorMessage = "Failed to initialize ConnectIQ: $errStatus"
            Log.e(TAG, errorMessage)
            _error.value = errorMessage
            _isSdkReady.value = false
        }

        override fun onSdkShutDown() {
            Log.d(TAG, "ConnectIQ SDK shutdown")
            _isSdkReady.value = false
        }
    }

    fun startConnectIQInitialization() {
        // The outcome of initialization comes back through connectIQListener, not from this call.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                connectIQ.initialize(
                    connectIQAppViewModel.application,
                    false,
                    connectIQListener
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error initializing ConnectIQ", e)
                _error.value = "Error initializing ConnectIQ: ${e.message}"
                _isSdkReady.value = false
            }
        }
    }

    fun loadDevices() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val deviceList = connectIQ.knownDevices
                // Each device gets its current status and a listener, so every later CONNECTED
                // event calls initDevice again for that device.
                deviceList.forEach { device ->
                    // Get initial device status
                    device.status = connectIQ.getDeviceStatus(device)
                    // Register for device events
                    connectIQ.registerForDeviceEvents(device) { _, status ->
                        // Update local device list with new status
                        updateDeviceStatus(device, status)

                        // Initialize ViewModel when device connects
                        if (status == IQDevice.IQDeviceStatus.CONNECTED) {
                            connectIQAppViewModel.initDevice(device)
                        }
                    }
                }
                _devices.value = deviceList
                // The map is keyed by deviceIdentifier, so two known devices give a two-entry map.
                _deviceStatuses.value = deviceList.associate { it.deviceIdentifier to it.status }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading devices", e)
                // On failure the list is emptied, and the finally block clears the loading flag
                // either way.
                _error.value = "Failed to load devices: ${e.message}"
                _devices.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun updateDeviceStatus(device: IQDevice, status: IQDevice.IQDeviceStatus) {
        viewModelScope.launch {
            val currentDevices = _devices.value.toMutableList()
            // An event for a device that is not in the current list gives index -1 and is ignored.
            val deviceIndex = currentDevices.indexOfFirst { it.deviceIdentifier == device.deviceIdentifier }
            if (deviceIndex != -1) {
                currentDevices[deviceIndex].status = status
                _devices.value = currentDevices
                // Adding the pair replaces only this device's entry, so {1: NOT_CONNECTED} becomes
                // {1: CONNECTED}.
                _deviceStatuses.value = _deviceStatuses.value + (device.deviceIdentifier to status)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Listeners are removed before the shutdown, and an exception from either call is only
        // logged.
        try {
            connectIQ.unregisterAllForEvents()
            connectIQ.shutdown(connectIQAppViewModel.application)
        } catch (e: Exception) {
            Log.e(TAG, "Error shutting down ConnectIQ", e)
        }
    }

    fun clearError() {
        _error.value = null
    }
}

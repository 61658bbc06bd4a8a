/*
 * STAND-IN, not the product: the Garmin Connect phone app and its watches, for runs under
 * Robolectric. It makes the Garmin Connect package known to the package manager and binds, for the
 * Connect IQ SDK's service intent, its own IConnectIQService: a few watches with their statuses,
 * the watch app on each, and the replies that the SDK waits for as broadcasts. Written from the
 * SDK's interface and this app's calls.
 */
package com.aldalin.gameraMobile.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import com.garmin.android.apps.connectmobile.connectiq.IConnectIQService
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.IQDevice
import com.garmin.android.connectiq.IQMessage
import com.garmin.monkeybrains.serialization.Serializer
import org.robolectric.Shadows.shadowOf

class GarminConnectStub(private val application: Application) : IConnectIQService.Stub() {

    /** A watch: its status, and the version of the watch app on it (null when not installed). */
    class Watch(val device: IQDevice, var status: IQDevice.IQDeviceStatus, var appVersion: Int?)

    companion object {
        const val PACKAGE = "com.garmin.android.apps.connectmobile"
        private const val SERVICE_ACTION = "com.garmin.android.apps.connectmobile.CONNECTIQ_SERVICE_ACTION"
        private const val SERVICE_CLASS = "com.garmin.android.apps.connectmobile.connectiq.ConnectIQService"
        private const val VERSION_CODE = 20000
        private const val NOT_INSTALLED = 65535
    }

    val watches = mutableListOf(
        Watch(IQDevice(1001L, "Fenix 7"), IQDevice.IQDeviceStatus.CONNECTED, 1),
        Watch(IQDevice(1002L, "Forerunner 265"), IQDevice.IQDeviceStatus.NOT_CONNECTED, null),
        Watch(IQDevice(1003L, ""), IQDevice.IQDeviceStatus.NOT_PAIRED, null)
    )

    /** Watch apps registered for messages: application ID to (package, action) to notify. */
    private val registeredApps = mutableMapOf<String, Pair<String, String>>()
    val openedApps = mutableListOf<String>()
    val sentMessages = mutableListOf<ByteArray>()
    val openedStores = mutableListOf<String>()

    /** Installs Garmin Connect and binds this service for the SDK's intent. */
    fun install(): GarminConnectStub {
        shadowOf(application.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            versionCode = VERSION_CODE
        })
        val component = ComponentName(PACKAGE, SERVICE_CLASS)
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(SERVICE_ACTION).setComponent(component), component, this
        )
        return this
    }

    private fun watch(device: IQDevice?) = watches.firstOrNull { it.device.deviceIdentifier == device?.deviceIdentifier }

    override fun getKnownDevices(): List<IQDevice> = watches.map { IQDevice(it.device.deviceIdentifier, it.device.friendlyName) }

    override fun getConnectedDevices(): List<IQDevice> =
        knownDevices.filter { watch(it)?.status == IQDevice.IQDeviceStatus.CONNECTED }

    override fun getLinkedCompanionDevices(): List<IQDevice> = connectedDevices

    override fun getStatus(device: IQDevice?): Int = (watch(device)?.status ?: IQDevice.IQDeviceStatus.UNKNOWN).ordinal

    override fun getApplicationInfo(notificationPackage: String, notificationAction: String, device: IQDevice, applicationId: String) {
        val version = watch(device)?.takeIf { it.status == IQDevice.IQDeviceStatus.CONNECTED }?.appVersion ?: NOT_INSTALLED
        application.sendBroadcast(Intent(notificationAction).setPackage(notificationPackage)
            .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, device)
            .putExtra(ConnectIQ.EXTRA_APPLICATION_ID, applicationId)
            .putExtra(ConnectIQ.EXTRA_APPLICATION_VERSION, version))
    }

    override fun openApplication(notificationPackage: String, notificationAction: String, device: IQDevice, app: IQApp) {
        val status = when {
            watch(device)?.appVersion == null -> ConnectIQ.IQOpenApplicationStatus.APP_IS_NOT_INSTALLED
            app.applicationId in openedApps -> ConnectIQ.IQOpenApplicationStatus.APP_IS_ALREADY_RUNNING
            else -> ConnectIQ.IQOpenApplicationStatus.PROMPT_SHOWN_ON_DEVICE
        }
        openedApps.add(app.applicationId)
        application.sendBroadcast(Intent(notificationAction).setPackage(notificationPackage)
            .putExtra(ConnectIQ.EXTRA_OPEN_APPLICATION_DEVICE, device)
            .putExtra(ConnectIQ.EXTRA_OPEN_APPLICATION_ID, app.applicationId)
            .putExtra(ConnectIQ.EXTRA_OPEN_APPLICATION_RESULT_CODE, status.ordinal))
    }

    override fun sendMessage(message: IQMessage, device: IQDevice, app: IQApp) {
        sentMessages.add(message.messageData)
        application.sendBroadcast(Intent(message.notificationAction).setPackage(message.notificationPackage)
            .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, device)
            .putExtra(ConnectIQ.EXTRA_APPLICATION_ID, app.applicationId)
            .putExtra(ConnectIQ.EXTRA_STATUS, if (watch(device)?.appVersion != null) 0 else 1))
    }

    override fun sendTransientMessage(message: IQMessage, device: IQDevice, app: IQApp) = sendMessage(message, device, app)

    override fun sendImage(message: IQMessage, device: IQDevice, app: IQApp) = sendMessage(message, device, app)

    override fun openStore(applicationId: String?): Boolean {
        if (applicationId.isNullOrBlank()) return false
        openedStores.add(applicationId)
        return true
    }

    override fun registerApp(app: IQApp, notificationAction: String, notificationPackage: String) {
        registeredApps[app.applicationId] = notificationPackage to notificationAction
    }

    override fun unregisterApp(app: IQApp, notificationPackage: String?) {
        registeredApps.remove(app.applicationId)
    }

    override fun getPartNumber(device: IQDevice?): String = "006-B${device?.deviceIdentifier ?: 0}-00"

    override fun registerAppWithBindingService(a: String?, b: String?, c: String?) = Unit

    override fun unregisterAppWithBindingService(a: String?, b: String?) = Unit

    /** A watch connects or disconnects: Garmin Connect's DEVICE_STATUS broadcast to the phone app. */
    fun changeStatus(deviceId: Long, status: IQDevice.IQDeviceStatus) {
        val watch = watches.first { it.device.deviceIdentifier == deviceId }
        watch.status = status
        application.sendBroadcast(Intent(ConnectIQ.DEVICE_STATUS).setPackage(application.packageName)
            .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, watch.device)
            .putExtra(ConnectIQ.EXTRA_STATUS, status.ordinal))
    }

    /**
     * The watch app on a watch sends a message to the phone app: the SDK's INCOMING_MESSAGE
     * broadcast, its payload made with the SDK's own serializer. False when no phone app listens.
     */
    fun sendFromWatch(deviceId: Long, message: Any): Boolean {
        val device = watches.first { it.device.deviceIdentifier == deviceId }.device
        val (appId, target) = registeredApps.entries.firstOrNull()?.toPair() ?: return false
        application.sendBroadcast(Intent(target.second).setPackage(target.first)
            .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, device)
            .putExtra(ConnectIQ.EXTRA_REMOTE_APPLICATION, IQApp(appId))
            .putExtra(ConnectIQ.EXTRA_PAYLOAD, Serializer.serialize(message)))
        return true
    }
}

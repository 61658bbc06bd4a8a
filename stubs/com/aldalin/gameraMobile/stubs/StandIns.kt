/*
 * STAND-IN installer: what the host does for this app under Robolectric, for the launcher and the
 * tests alike (never the app): the activation server, the media store, the cameras and Garmin
 * Connect with its watches.
 */
package com.aldalin.gameraMobile.stubs

import android.app.Application
import android.provider.Settings

object StandIns {
    lateinit var garmin: GarminConnectStub
    lateinit var mediaStore: MediaStoreStub

    fun install(application: Application, withGarminConnect: Boolean = true) {
        // The device's own ID, which Robolectric leaves unset.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "9f8e7d6c5b4a3210")
        ActivationServerStub.install()
        mediaStore = MediaStoreStub.install()
        CameraStub.install(application)
        garmin = GarminConnectStub(application)
        if (withGarminConnect) garmin.install()
    }
}

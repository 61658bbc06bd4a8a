/*
 * STAND-IN installer: what the host does for this app under Robolectric, for the launcher and the
 * tests alike (never the app): the activation server, the media store, the cameras and Garmin
 * Connect with its watches.
 */
package com.aldalin.gameraMobile.stubs

import android.app.Application

object StandIns {
    lateinit var garmin: GarminConnectStub
    lateinit var mediaStore: MediaStoreStub

    fun install(application: Application, withGarminConnect: Boolean = true) {
        ActivationServerStub.install()
        mediaStore = MediaStoreStub.install()
        CameraStub.install(application)
        garmin = GarminConnectStub(application)
        if (withGarminConnect) garmin.install()
    }
}

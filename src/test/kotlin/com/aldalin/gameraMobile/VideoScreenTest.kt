package com.aldalin.gameraMobile

import android.content.ContentValues
import android.provider.MediaStore
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import com.aldalin.gameraMobile.ui.screens.components.video.VideoScreenHelper
import com.aldalin.gameraMobile.ui.screens.components.video.getLatestVideoUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * VideoScreen's camera binding cannot complete under Robolectric (see README), so its parts are
 * checked here: the newest video for the thumbnail, and the recording's error path.
 */
@RunWith(RobolectricTestRunner::class)
class VideoScreenTest {
    @Test fun latestVideoIsTheNewest() {
        prepare()
        assertNull(getLatestVideoUri(app()))
        val uris = listOf("a.mp4" to 1L, "b.mp4" to 2L).map { (name, date) ->
            app().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.DATE_ADDED, date)
            })
        }
        assertEquals(uris[1], getLatestVideoUri(app()))
    }

    @Test fun aRecordingThatCannotStartReportsTheError() {
        prepare()
        val errors = mutableListOf<String>()
        var recording: Recording? = null
        // A recorder with no camera behind it gets no frames: stopping ends the recording in error.
        VideoScreenHelper.startRecording(app(), VideoCapture.withOutput(Recorder.Builder().build()),
            onRecordingStarted = { recording = it }, onStatusUpdate = {}, onFinalize = {}, onError = { errors.add(it) })
        recording!!.stop()
        settleUntil { errors.isNotEmpty() }
        assertTrue(errors.single().startsWith("Video recording failed: "))
    }
}

package com.aldalin.gameraMobile

import android.Manifest
import android.content.ContentValues
import android.graphics.Color
import android.provider.MediaStore
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.aldalin.gameraMobile.ui.screens.VideoScreen
import com.aldalin.gameraMobile.ui.screens.components.video.getLatestVideoUri
import com.aldalin.gameraMobile.viewmodels.ConnectIQAppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun saveVideo(name: String, dateAdded: Long) = app().contentResolver.insert(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
        })

    private fun showVideoScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        showContent { VideoScreen(ConnectIQAppViewModel(app())) }
        settleUntil(15000) { cameras(CameraState.Type.OPEN) == 1 }
    }

    private fun cameras(type: CameraState.Type) =
        ProcessCameraProvider.getInstance(app()).get().availableCameraInfos.count { it.cameraState.value?.type == type }

    /** Whether the gallery button shows the grey placeholder rather than a thumbnail. */
    private fun placeholderShown(): Boolean {
        val bitmap = compose.windowBitmap()
        val bounds = compose.onNodeWithContentDescription("Gallery").fetchSemanticsNode().boundsInWindow
        return (bounds.left.toInt() until bounds.right.toInt()).any { x ->
            (bounds.top.toInt() until bounds.bottom.toInt()).any { y -> bitmap.getPixel(x, y) == Color.GRAY }
        }
    }

    @Test fun bindsTheCameraAndTheButtonsChangeTheirState() {
        prepare()
        showVideoScreen()
        assertTrue(placeholderShown())
        listOf("Grid", "Flash").forEach { compose.clickChangesIcon(it) }
        compose.clickChangesIcon("Switch camera")
        settleUntil(15000) { cameras(CameraState.Type.OPEN) == 1 }
    }

    @Test fun theThumbnailShowsTheNewestVideo() {
        prepare()
        val uris = listOf(saveVideo("a.mp4", 1L), saveVideo("b.mp4", 2L))
        assertEquals(uris[1], getLatestVideoUri(app()))
        showVideoScreen()
        assertFalse(placeholderShown())
    }

    /** The stand-in camera gives the encoder no surface, so every recording ends in the error path. */
    @Test fun aRecordingThatFailsResetsTheScreen() {
        prepare()
        showVideoScreen()
        compose.onNodeWithContentDescription("Record").performClick()
        settleUntil { ShadowLog.getLogsForTag("VideoScreenHelper").isNotEmpty() }
        compose.onNodeWithContentDescription("Record").assertExists()
        compose.onNodeWithContentDescription("Stop recording").assertDoesNotExist()
    }
}

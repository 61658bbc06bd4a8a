/*
 * Drives the camera screen under Robolectric with native graphics, reaching it from the device
 * list as a user does. It checks the buttons, zoom presets, pinch, tap-to-focus, shutter, timer,
 * watch trigger and permission dialog. State is read from outside the UI: zoom from the open
 * camera in ProcessCameraProvider, shutter presses from ImageCapture's "takePictureInternal" log
 * lines, and drawing from the window's pixels. Most tests rely on openCamera waiting until the
 * Capture button is enabled.
 */
package com.aldalin.gameraMobile

import android.Manifest
import android.graphics.Color
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.pinch
import androidx.compose.ui.geometry.Offset
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import com.aldalin.gameraMobile.stubs.Screen
import com.aldalin.gameraMobile.stubs.StandIns
import com.aldalin.gameraMobile.viewmodels.CameraViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Grants camera and audio unless told not to, then taps the watch to reach the camera. Only
     * with permission does it wait up to 15 s for Capture to be enabled, because without
     * permission the dialog shows instead.
     */
    private fun openCamera(granted: Boolean = true) {
        prepare()
        if (granted) shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        launchMain()
        compose.awaitText("Fenix 7")
        compose.onNodeWithText("Fenix 7").performClick()
        if (granted) {
            settleUntil(15000) { runCatching { compose.onNodeWithContentDescription("Capture").assertIsEnabled() }.isSuccess }
        }
    }

    /**
     * Zoom ratio of whichever available camera reports a state whose name starts with OPEN, or
     * null when no camera is open or it has no zoom state yet.
     */
    private fun zoomRatio() = ProcessCameraProvider.getInstance(app()).get().availableCameraInfos
        .firstOrNull { it.cameraState.value?.type?.name?.startsWith("OPEN") == true }?.zoomState?.value?.zoomRatio

    /**
     * Counts shutter requests from ImageCapture's log lines, so a test can see that a picture was
     * requested without looking for a saved file.
     */
    private fun pictureRequests() = ShadowLog.getLogsForTag("ImageCapture").count { it.msg == "takePictureInternal" }

    /**
     * True when any window pixel has red and green above 180 and blue below 90; this is how the
     * yellow focus box is detected.
     */
    private fun yellowShown(): Boolean {
        val bitmap = compose.windowBitmap()
        return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            .any { Color.red(it) > 180 && Color.green(it) > 180 && Color.blue(it) < 90 }
    }

    @Test fun bindsTheStandInCameraAndTheButtonsChangeTheirIcons() {
        openCamera()
        // Every one of these clicks must change the pixels drawn for that button.
        listOf("Timer", "Grid", "Flash", "Switch Camera").forEach { compose.clickChangesIcon(it) }
        // The front camera binds in its turn, without zoom presets.
        settleUntil(15000) { runCatching { compose.onNodeWithContentDescription("Capture").assertIsEnabled() }.isSuccess }
        // After switching, no "1×" preset node is left.
        compose.onNodeWithText("1×").assertDoesNotExist()
    }

    @Test fun zoomPresetsPinchAndTapToFocus() {
        openCamera()
        // The "5×" preset showing means the presets for the bound camera have loaded.
        compose.awaitText("5×")
        compose.onNodeWithText("2×").performClick()
        settleUntil { zoomRatio() == 2f }
        compose.onRoot().performTouchInput {
            // The fingers move from 20 px apart to 300 px apart around the centre, which zooms in,
            // so the ratio must rise above the 2× preset.
            pinch(Offset(center.x - 10, center.y), Offset(center.x - 150, center.y),
                Offset(center.x + 10, center.y), Offset(center.x + 150, center.y))
        }
        settleUntil { (zoomRatio() ?: 0f) > 2f }
        // A tap on the preview focuses there and shows the yellow focus box.
        compose.onRoot().performTouchInput { click(center) }
        settleUntil { yellowShown() }
    }

    @Test fun flashReachesTheBoundCameraAndATapKeepsTheZoomInStep() {
        prepare()
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA)
        val activity = showContent {}
        val viewModel = CameraViewModel(app())
        viewModel.setLifecycleOwner(activity)
        // Binds the camera through the view model directly, with the empty activity as lifecycle
        // owner, so its state can be read without the screen.
        viewModel.onCameraInitialized(ProcessCameraProvider.getInstance(app()).get(), PreviewView(activity))
        settleUntil(15000) { viewModel.imageCapture.value != null }
        viewModel.toggleFlash()
        // The flash mode is checked on the bound ImageCapture itself, not only in the UI state.
        assertEquals(ImageCapture.FLASH_MODE_ON, viewModel.imageCapture.value!!.flashMode)
        viewModel.setZoom(2f)
        settleUntil { zoomRatio() == 2f }
        viewModel.onTapToFocus(0.5f, 0.5f)
        // Focusing at the centre moves the camera's zoom away from 2×.
        settleUntil { zoomRatio() != 2f }
        Screen.settle(200)
        // After a short settle, uiState must report the camera's actual ratio and not the 2× that
        // was set.
        assertEquals(zoomRatio(), viewModel.uiState.value.currentZoom)
        viewModel.releaseCamera()
    }

    @Test fun shutterTakesAPictureAtOnceOrAfterTheCountdown() {
        openCamera()
        compose.onNodeWithContentDescription("Capture").performClick()
        // Without the timer, one press requests exactly one picture.
        settleUntil { pictureRequests() == 1 }
        compose.onNodeWithContentDescription("Timer").performClick()
        compose.onNodeWithContentDescription("Capture").performClick()
        // With the timer on, a "3" countdown appears within half a second while only the first
        // picture has been requested; the second request comes after the countdown.
        compose.awaitText("3", millis = 500)
        assertEquals(1, pictureRequests())
        settleUntil { pictureRequests() == 2 }
    }

    @Test fun watchButtonOpensTheAppAndAWatchMessageTakesAPicture() {
        openCamera()
        compose.onNodeWithContentDescription("Watch").performClick()
        // This toast shows at once on the click, and the one confirming that the app opened
        // replaces it later.
        assertEquals("Check the app on your watch", ShadowToast.getTextOfLatestToast())
        settleUntil { ShadowToast.getTextOfLatestToast() == "The app was opened on the watch" }
        assertTrue(StandIns.garmin.openedApps.isNotEmpty())
        // A message sent from watch 1001 must be delivered, and it makes the camera request a
        // picture.
        assertTrue(StandIns.garmin.sendFromWatch(1001L, "take_photo"))
        settleUntil { pictureRequests() == 1 }
    }

    @Test fun withoutPermissionTheDialogAsksAndARefusalLeaves() {
        openCamera(granted = false)
        compose.awaitText("Camera permission")
        compose.onNodeWithText("The camera is needed to take photos, also when the watch triggers the shutter.").assertExists()
        compose.onNodeWithText("Allow").assertExists()
        // Denying leads back to the device list.
        compose.onNodeWithText("Deny").performClick()
        compose.awaitText("Fenix 7")
    }
}

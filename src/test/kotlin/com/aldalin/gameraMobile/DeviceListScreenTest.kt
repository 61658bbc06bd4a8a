/*
 * Tests the device list screen, launched through MainActivity, against GarminConnectStub and
 * ActivationServerStub as set up by StandIns. Some tests change the watches, their statuses or the
 * server while the app runs. The screen must then show the change, either by itself after a status
 * event or after the Load devices button. The activation, diagnostic, tutorial and privacy dialogs
 * are opened from their icons and checked through their texts and the clipboard.
 */
package com.aldalin.gameraMobile

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.aldalin.gameraMobile.stubs.ActivationServerStub
import com.aldalin.gameraMobile.stubs.GarminConnectStub
import com.aldalin.gameraMobile.stubs.StandIns
import com.garmin.android.connectiq.IQDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceListScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Text of the first clipboard item; toString turns a missing clip into the string "null", so a
     * comparison fails instead of throwing.
     */
    private fun clipboardText() =
        (app().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

    private fun start(withGarminConnect: Boolean = true) {
        // With withGarminConnect false, the SDK fails to initialize.
        prepare(withGarminConnect = withGarminConnect)
        launchMain()
    }

    @Test fun listsTheWatchesWithTheirStatusesAndTheWatchAppStatus() {
        start()
        compose.awaitText("Fenix 7")
        // Every watch's name and status text must be on screen.
        listOf("Connected", "Forerunner 265", "Not connected", "Unnamed device", "Not paired").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        // The connected watch was initialized and its app looked up on it.
        compose.awaitText("INSTALLED")
    }

    @Test fun withoutGarminConnectTheSdkErrorShows() {
        start(withGarminConnect = false)
        // The message includes the SDK's error name, and the list shows its empty text.
        compose.awaitText("Failed to initialize ConnectIQ: GCM_NOT_INSTALLED")
        compose.onNodeWithText("No Garmin device found").assertExists()
    }

    @Test fun activationDialogFormatsTheCodeSendsItAndCopiesTheDeviceId() {
        start()
        compose.awaitText("Fenix 7")
        compose.onNodeWithContentDescription("Activation status").performClick()
        compose.awaitText("Trial: 60 minutes left")
        // Typed in lower case with spaces, the code is shown upper-cased in dash-separated groups,
        // so "abcd efgh ijkl" becomes "ABCD-EFGH-IJKL".
        compose.onNodeWithText("Activation code").performTextInput("abcd efgh ijkl")
        compose.onNodeWithText("ABCD-EFGH-IJKL").assertExists()
        compose.onNodeWithText("Activate").performClick()
        compose.awaitText("Invalid activation code")
        // The formatted code, not the typed text, is what reaches the server's verify-code path.
        assertTrue(ActivationServerStub.requests.any { it.startsWith("/api/verify-code") && "ABCD-EFGH-IJKL" in it })
        compose.onNodeWithContentDescription("Copy device ID").performClick()
        assertEquals("9F8E7D6C5B4A3210", clipboardText())
        // With the server gone, the dialog shows the error.
        ActivationServerStub.stop()
        compose.onNodeWithText("Activate").performClick()
        // With the server stopped, the error that shows names the local address.
        compose.awaitText("127.0.0.1", substring = true)
        // Restarts the server so later tests find it running.
        ActivationServerStub.install()
    }

    @Test fun aWatchWithoutTheAppOffersTheStore() {
        prepare()
        // Clearing the first watch's appVersion makes the app lookup report the app as not
        // installed.
        StandIns.garmin.watches[0].appVersion = null
        launchMain()
        compose.awaitText("The watch app is not installed on this watch.")
        compose.onNodeWithText("Open store").performClick()
        // Exactly one store page was opened.
        assertEquals(1, StandIns.garmin.openedStores.size)
    }

    @Test fun diagnosticDialogReportsAndCopies() {
        start()
        compose.awaitText("Fenix 7")
        compose.onNodeWithContentDescription("SDK Diagnostic Info").performClick()
        compose.awaitText("Activation API reachable", substring = true)
        compose.onNodeWithText("Version name: 1.1", substring = true).assertExists()
        compose.onNodeWithText("复制信息").performClick()
        // The copied report contains the same details the dialog shows, including the server's
        // response code.
        assertTrue(clipboardText().contains("Version code: 15"))
        assertTrue(clipboardText().contains("Response code: 404"))
    }

    @Test fun tutorialAndPrivacyOpenAndClose() {
        start()
        compose.awaitText("Fenix 7")
        compose.onNodeWithContentDescription("Tutorial").performClick()
        compose.awaitText("6. Press the watch's button to take a photo.")
        compose.onNodeWithText("Got it").performClick()
        compose.onNodeWithText("How to use").assertDoesNotExist()
        compose.onNodeWithContentDescription("Privacy policy").performClick()
        compose.awaitText("Agree & Continue / 同意并继续")
        compose.onNodeWithText("Agree & Continue / 同意并继续").performClick()
        compose.onNodeWithText("Agree & Continue / 同意并继续").assertDoesNotExist()
    }

    @Test fun aStatusChangeShowsAfterTheListIsPublished() {
        start()
        compose.awaitText("Forerunner 265")
        // Watch 1002 becomes connected through a status event, and the list drops its last "Not
        // connected" without a reload.
        StandIns.garmin.changeStatus(1002L, IQDevice.IQDeviceStatus.CONNECTED)
        settleUntil { compose.onAllNodesWithText("Not connected").fetchSemanticsNodes().isEmpty() }
        // A refresh that finds the same watches with another status shows it too.
        StandIns.garmin.watches[1].status = IQDevice.IQDeviceStatus.NOT_CONNECTED
        // This time the status changed without an event, so only a reload can show it.
        compose.onNodeWithContentDescription("Load devices").performClick()
        compose.awaitText("Not connected")
    }

    @Test fun refreshReloadsTheDevices() {
        start()
        compose.awaitText("Fenix 7")
        // A new watch with no app version is added, and it appears only after the reload.
        StandIns.garmin.watches.add(GarminConnectStub.Watch(IQDevice(1004L, "Venu 3"), IQDevice.IQDeviceStatus.NOT_CONNECTED, null))
        compose.onNodeWithContentDescription("Load devices").performClick()
        compose.awaitText("Venu 3")
    }
}

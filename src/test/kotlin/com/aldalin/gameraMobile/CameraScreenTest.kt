package com.aldalin.gameraMobile

import android.Manifest
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.aldalin.gameraMobile.stubs.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun bindsTheStandInCamera() {
        ShadowLog.stream = System.out
        prepare()
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        launchMain()
        compose.awaitText("Fenix 7")
        compose.onNodeWithText("Fenix 7").performClick()
        Screen.settle(15000) { runCatching { compose.onNodeWithContentDescription("Capture").assertIsEnabled() }.isSuccess }
        compose.onNodeWithContentDescription("Capture").assertIsEnabled()
        compose.onNodeWithContentDescription("Capture").performClick()
        Screen.settle(10000)
        println("MEDIA " + kotlinx.coroutines.runBlocking { com.aldalin.gameraMobile.utils.getMedia(app()) })
    }
}

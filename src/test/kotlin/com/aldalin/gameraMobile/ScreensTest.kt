/*
 * Covers pieces shown outside the normal routes: the theme's colours, AppListScreen's title bar,
 * and MainActivity's permission check. The permission test runs checkAndRequestPermissions in the
 * activity's lifecycle scope and answers the request by hand. This shows that the suspending check
 * returns only after the result arrives.
 */
package com.aldalin.gameraMobile

import android.Manifest
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.lifecycleScope
import com.aldalin.gameraMobile.ui.screens.AppListScreen
import com.aldalin.gameraMobile.ui.theme.GameraMobileTheme
import com.aldalin.gameraMobile.stubs.Screen
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun themeTakesTheAppColoursLightAndDark() {
        val colours = mutableMapOf<Boolean, Pair<Color, Color>>()
        showContent {
            // Both themes compose in one tree, and each records its primary and background colours
            // under its dark flag.
            listOf(false, true).forEach { dark ->
                GameraMobileTheme(darkTheme = dark) {
                    colours[dark] = MaterialTheme.colorScheme.primary to MaterialTheme.colorScheme.background
                }
            }
        }
        // Lets composition run so both map entries are filled.
        Screen.settle(200)
        // Primary is the same in both themes; only the background changes, from white to black.
        assertEquals(Color(0xFF1E88E5) to Color.White, colours[false])
        assertEquals(Color(0xFF1E88E5) to Color.Black, colours[true])
    }

    @Test fun appListShowsItsTitleBar() {
        showContent { AppListScreen() }
        compose.awaitText("游戏选择器")
    }

    @Test fun permissionCheckAsksForCameraAndAudio() {
        prepare()
        val activity = launchMain().get()
        val results = mutableListOf<Boolean>()
        activity.lifecycleScope.launch { results.add(activity.checkAndRequestPermissions()) }
        // Waits until the activity has asked for permissions.
        settleUntil { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // Camera and audio are requested together, in this order.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The check waits for the user's answer.
        Screen.settle(500)
        assertTrue(results.isEmpty())
        // Granting first means the activity finds both permissions granted; IntArray(2) is all
        // zeros, which equals PERMISSION_GRANTED for both.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        settleUntil { results.size == 1 }
        // The check returns true once both are granted.
        assertTrue(results[0])
    }
}

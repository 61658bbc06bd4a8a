/*
 * Tests the gallery, PreviewScreen, using images that saveImage writes into the media store. The
 * first two tests reach it as a user does, through the camera screen's Gallery button. The last
 * two show PreviewScreen alone in a plain activity and record onNavigateBack in a flag. Items are
 * identified by content description, which carries each file's display name.
 */
package com.aldalin.gameraMobile

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.aldalin.gameraMobile.ui.screens.PreviewScreen
import com.aldalin.gameraMobile.utils.getMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Saved images, then the camera's gallery button. */
    private fun openGallery(vararg names: String): List<Uri> {
        prepare()
        // The date added rises with the index, so the last name given is the newest.
        val uris = names.mapIndexed { index, name -> saveImage(name, 1_000L + index) }
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA)
        launchMain()
        compose.awaitText("Fenix 7")
        compose.onNodeWithText("Fenix 7").performClick()
        // Waits until the Gallery button is enabled before clicking it.
        settleUntil { runCatching { compose.onNodeWithContentDescription("Gallery").assertIsEnabled() }.isSuccess }
        compose.onNodeWithContentDescription("Gallery").performClick()
        return uris
    }

    /**
     * Waits until any node has this content description, without asserting which node.
     */
    private fun awaitShown(description: String) =
        settleUntil { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun galleryButtonOpensTheNewestMediaAndPages() {
        openGallery("older.jpg", "newer.jpg")
        awaitShown("newer.jpg")
        // Swiping left pages from the newest image to the older one.
        compose.onRoot().performTouchInput { swipeLeft() }
        awaitShown("older.jpg")
    }

    @Test fun shareSendsTheCurrentItemThroughAChooser() {
        val uris = openGallery("photo.jpg")
        awaitShown("Share")
        compose.onNodeWithContentDescription("Share").performClick()
        // Share starts a chooser activity that wraps the actual send intent.
        val chooser = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        @Suppress("DEPRECATION")
        assertEquals(uris[0], send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /**
     * Shown alone, as the gallery route shows it: the test's dispatcher would resume the delete on
     * the IO thread, where NavController refuses to navigate.
     */
    @Test fun deleteRemovesTheItemAndTheLastOneLeavesTheGallery() {
        prepare()
        saveImage("first.jpg", 1L)
        saveImage("second.jpg", 2L)
        var wentBack = false
        showContent { PreviewScreen(onNavigateBack = { wentBack = true }) }
        awaitShown("second.jpg")
        // Deleting the newest item, which is shown first, leaves the older one both on screen and
        // in the store.
        compose.onNodeWithContentDescription("Delete").performClick()
        awaitShown("first.jpg")
        assertEquals(listOf("first.jpg"), runBlocking { getMedia(app()) }.map { it.name })
        compose.onNodeWithContentDescription("Delete").performClick()
        // Deleting the last item calls onNavigateBack.
        settleUntil { wentBack }
        assertTrue(runBlocking { getMedia(app()) }.isEmpty())
    }

    @Test fun anEmptyStoreShowsTheEmptyText() {
        prepare()
        var wentBack = false
        showContent { PreviewScreen(onNavigateBack = { wentBack = true }) }
        compose.awaitText("No media files found")
        // With an empty store, the empty text shows and the screen also navigates back.
        assertTrue(wentBack)
    }
}

/*
 * Builds a remembered click handler that shares the media item on the current page. It reads the
 * page index and the list when clicked, not when remembered.
 */
package com.aldalin.gameraMobile.ui.screens

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.aldalin.gameraMobile.utils.MediaStoreFile
import com.aldalin.gameraMobile.utils.shareMedia

@Composable
internal fun rememberShareCurrentMediaAction(
    mediaItems: MutableState<List<MediaStoreFile>>,
    currentPage: MutableIntState,
    context: Context
) = remember(mediaItems, currentPage, context) {
    {
        val currentPageValue = currentPage.intValue
        // An out-of-range page makes getOrNull return null, so nothing is shared.
        val currentMediaItem = mediaItems.value.getOrNull(currentPageValue)
        currentMediaItem?.let { media ->
            shareMedia(context, media.uri)
        }
    }
}

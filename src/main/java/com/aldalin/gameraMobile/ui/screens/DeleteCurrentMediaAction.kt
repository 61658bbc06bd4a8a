/*
 * Builds a remembered click handler that deletes the item on the current page, reloads the list
 * and navigates back once the list is empty. The handler reads the page index and the list when it
 * runs, does its work in the given scope, and sends any permission prompt through the supplied
 * launcher.
 */
package com.aldalin.gameraMobile.ui.screens

import android.content.Context
import android.util.Log

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.aldalin.gameraMobile.utils.MediaStoreFile
import com.aldalin.gameraMobile.utils.deleteMedia
import com.aldalin.gameraMobile.utils.getMedia
import com.aldalin.gameraMobile.utils.showToastSafely

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun rememberDeleteCurrentMediaAction(
    mediaItems: MutableState<List<MediaStoreFile>>,
    currentPage: MutableIntState,
    scope: CoroutineScope,
    context: Context,
    onNavigateBack: () -> Unit,
    deletePermissionLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
) = remember(
    mediaItems,
    currentPage,
    scope,
    context,
    onNavigateBack,
    deletePermissionLauncher
) {
    {
        val currentPageValue = currentPage.intValue
        // getOrNull turns an out-of-range page, such as page 3 of a two-item list, into a no-op.
        val currentMediaItem = mediaItems.value.getOrNull(currentPageValue)
        currentMediaItem?.let { media ->
            scope.launch {
                try {
                    deleteMedia(context, media.uri) { intentSenderRequest ->
                        deletePermissionLauncher.launch(intentSenderRequest)
                    }
                    // The list is reloaded from the store rather than trimmed locally.
                    mediaItems.value = getMedia(context)
                    if (mediaItems.value.isEmpty()) {
                        onNavigateBack()
                    }
                } catch (exception: Exception) {
                    // Failures are logged and shown as a toast. They are not rethrown from the
                    // coroutine.
                    Log.e("PreviewScreen", "Error deleting media", exception)
                    context.showToastSafely("Failed to delete media")
                }
            }
        }
    }
}

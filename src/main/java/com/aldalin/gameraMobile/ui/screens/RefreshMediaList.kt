/*
 * Reloads the shared media list from the store and calls onNavigateBack when the result is empty.
 * Because it is a suspend function, callers must run it from a coroutine.
 */
package com.aldalin.gameraMobile.ui.screens

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.aldalin.gameraMobile.utils.MediaStoreFile
import com.aldalin.gameraMobile.utils.getMedia

internal suspend fun refreshMediaList(
    context: Context,
    onNavigateBack: () -> Unit,
    mediaItems: MutableState<List<MediaStoreFile>>
) {
    try {
        mediaItems.value = getMedia(context)
        if (mediaItems.value.isEmpty()) {
            onNavigateBack()
        }
    } catch (exception: Exception) {
        // Errors are only logged, so the list keeps its previous value.
        Log.e("PreviewScreen", "Error refreshing media list", exception)
    }
}

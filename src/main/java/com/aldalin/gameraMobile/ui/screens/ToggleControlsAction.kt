/*
 * Builds a remembered handler that flips the shared showControls flag. The same lambda is kept
 * until a different state object is passed.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberToggleControlsAction(
    showControls: MutableState<Boolean>
) = remember(showControls) {
    { showControls.value = !showControls.value }
}

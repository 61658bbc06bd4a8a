package com.aldalin.gameraMobile.ui.screens.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun CameraGridOverlay(
    modifier: Modifier = Modifier
) {
    // The caller's modifier alone sets where and how large this overlay is.
    BoxWithConstraints(modifier = modifier) {
    }
}

package com.aldalin.gameraMobile.ui.screens.components.camera

/**
 * Private, so only code in this file can use it; pairs value with label.
 */
private data class ZoomLevel (
    val value: Float,
    val label: String
)

package com.aldalin.gameraMobile.ui.screens.components.camera

/**
 * Pairs a zoom ratio with its label.
 */
data class ZoomLevel (
    val value: Float,
    val label: String
)

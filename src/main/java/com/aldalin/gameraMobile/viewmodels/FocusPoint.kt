package com.aldalin.gameraMobile.viewmodels

/**
 * A tapped point on the preview, each coordinate a fraction 0..1 of its size.
 */
data class FocusPoint(val x: Float, val y: Float)

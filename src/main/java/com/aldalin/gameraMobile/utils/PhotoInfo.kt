package com.aldalin.gameraMobile.utils

/**
 * Shooting data printed in the info bar that ImageProcessor adds below a photo.
 */
data class PhotoInfo(
    val focalLength: Int,
    val aperture: Float,
    val shutterSpeed: String,
    val iso: Int,
    val location: Location?
)

data class Location(
    val latitude: Double,
    val longitude: Double
)

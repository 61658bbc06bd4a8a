/*
 * Carries a device verification result decoded with kotlinx.serialization.
 */
package com.aldalin.gameraMobile.network

import kotlinx.serialization.Serializable

/**
 * Absent message or activationCode fields decode as null; isValid is required.
 */
@Serializable
data class VerifyDeviceResponse(
    val isValid: Boolean,
    val message: String? = null,
    val activationCode: String? = null
)

/*
 * Serializable request carrying only a device identifier string.
 */
package com.aldalin.gameraMobile.network

import kotlinx.serialization.Serializable

@Serializable
data class VerifyDeviceRequest(
    val deviceId: String
)

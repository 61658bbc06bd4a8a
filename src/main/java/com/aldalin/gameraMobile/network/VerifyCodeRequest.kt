/*
 * Body for verifyCode, pairing the entered code with the device identifier.
 */
package com.aldalin.gameraMobile.network

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeRequest(
    val code: String,
    val deviceId: String
)

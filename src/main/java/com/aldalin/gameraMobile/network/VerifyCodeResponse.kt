/*
 * Serializable result of a code check; message and activationCode default to null when omitted.
 */
package com.aldalin.gameraMobile.network

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeResponse(
    val valid: Boolean,
    val message: String? = null,
    val activationCode: String? = null
)

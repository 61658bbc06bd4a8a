/*
 * Declares three POST endpoints that Retrofit turns into suspend calls exchanging JSON request and
 * response bodies.
 */
package com.aldalin.gameraMobile.network

import retrofit2.http.Body
import retrofit2.http.POST

interface ActivationService {

    /**
     * Paths are relative and are resolved against the client's base URL.
     */
    @POST("api/verify-code")
    suspend fun verifyCode(@Body request: VerifyCodeRequest): VerifyCodeResponse

    @POST("api/verify-device")
    suspend fun verifyDevice(@Body request: VerifyDeviceRequest): VerifyDeviceResponse

    @POST("api/verify-activation")
    suspend fun verifyActivation(@Body request: VerifyActivationRequest): VerifyActivationResponse
}

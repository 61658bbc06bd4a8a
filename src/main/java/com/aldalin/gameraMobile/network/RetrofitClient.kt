/*
 * Builds one Gson-backed Retrofit instance on first access and shares its single ActivationService
 * proxy.
 */
package com.aldalin.gameraMobile.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Taken from a JVM system property when set; an override with a path must end in a slash or
     * Retrofit's builder throws.
     */
    val BASE_URL: String = System.getProperty("activation.baseUrl", "https://api.activation.example/")

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val activationService: ActivationService =
        retrofit.create(ActivationService::class.java)

    fun getActivationService(): ActivationService = activationService
}

/*
 * Holds two unrelated calls: one reads the startup settings, and the other posts a Firebase token
 * to the devices endpoint, reading the reply as a single success flag.
 */
package com.dallario.ifeeltherapist.logic.other

import androidx.annotation.Keep
import com.dallario.ifeeltherapist.data.remote.model.startup.StartupResultDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface OtherService {

    @Keep
    data class ResultSendFirebaseToken(val success: Boolean)

    @GET("/api/v2/startup_settings")
    suspend fun getStartupSettings(): Response<StartupResultDTO>

    @POST("/api/v1/devices")
    suspend fun sendFirebaseToken(
        @Body body: String
    ): Response<ResultSendFirebaseToken>

}

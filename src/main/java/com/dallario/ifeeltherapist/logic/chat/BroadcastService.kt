/*
 * Retrofit endpoint that sends one text body to several recipients in a single POST, replying with
 * a nullable success flag and error string.
 */
package com.dallario.ifeeltherapist.logic.chat

import androidx.annotation.Keep
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface BroadcastService {

    @POST("/api/v3/therapists/messages/send_multiple_messages")
    suspend fun sendBroadcast(
        @Body body: BroadcastMessageBodyDTO,
    ): Response<BroadcastMessageResultDTO>

    @Keep
    data class BroadcastMessageBodyDTO(
        val ids: IntArray?,
        val body: String?,
        val patients: String?,
    )

    @Keep
    data class BroadcastMessageResultDTO(
        val success: Boolean?,
        val error: String?,
    )
}

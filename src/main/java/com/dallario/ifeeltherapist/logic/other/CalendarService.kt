/*
 * Declares the Retrofit endpoints for therapist video events: listing them in a time window,
 * listing active patients, and creating, updating, deleting and slot-checking single events. Each
 * write call takes one of the nested body classes. Every call returns a Response, so HTTP error
 * codes come back as unsuccessful responses that the caller must check. Times are passed as plain
 * strings, so their format is set by the caller.
 */
package com.dallario.ifeeltherapist.logic.other

import androidx.annotation.Keep
import com.dallario.ifeeltherapist.data.remote.model.slot.VerifySlotResultDTO
import com.dallario.ifeeltherapist.data.remote.model.success.SuccessResult
import com.dallario.ifeeltherapist.data.remote.model.video.ResultGetPatients
import com.dallario.ifeeltherapist.data.remote.model.videoevent.VideoEventResultDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

interface CalendarService {

    /**
     * patient_id may be null in this request, and verifySlot also accepts a null patient id.
     */
    @Keep
    data class BodyCreateVideoEvent(
        val start_time: String,
        val time_end: String,
        val patient_id: Int?,
        val type_of_event: Int
    )

    /**
     * Unlike creation, an update identifies the event by id plus id_start and id_end and sends no
     * end time; start_time may be null.
     */
    @Keep
    data class BodyUpdateVideoEvent(
        val id: Int,
        val id_start: Int,
        val id_end: Int,
        val start_time: String?,
        val patient_id: Int?,
        val type_of_event: Int
    )

    @Keep
    data class BodyDeleteVideoEvent(
        val id: Int,
        val id_start: Int,
        val id_end: Int,
        val start_time: String,
        val time_end: String,
    )

    /**
     * Both bounds are optional: Retrofit leaves a query parameter out of the URL when its value is
     * null.
     */
    @GET("/api/v2/video_events")
    suspend fun getVideoEvents(
        @Query("start_time") startTime: String?,
        @Query("time_end") timeEnd: String?,
    ): Response<VideoEventResultDTO>

    @GET("/api/v2/video_events/active_patients")
    suspend fun getActivePatients(
    ): Response<ResultGetPatients>

    @POST("/api/v2/video_events")
    suspend fun createVideoEvent(
        @Body body: BodyCreateVideoEvent
    ): Response<VideoEventResultDTO>

    @PUT("/api/v2/video_events/{id}")
    suspend fun updateVideoEvent(
        @Path("id") id: Int,
        @Body body: BodyUpdateVideoEvent
    ): Response<VideoEventResultDTO>

    // a DELETE request that carries a body has to be declared through @HTTP
    @HTTP(
        method = "DELETE",
        path = "/api/v2/video_events/{id}",
        hasBody = true
    )
    suspend fun deleteVideoEvent(
        @Path("id") id: Int,
        @Body body: BodyDeleteVideoEvent
    ): Response<SuccessResult>

    @GET("api/v2/video_events/verify_slot")
    suspend fun verifySlot(
        @Query("patient_id") patientId: Int?,
        @Query("start_time") startTime: String,
        @Query("time_end") timeEnd: String
    ): Response<VerifySlotResultDTO>



}

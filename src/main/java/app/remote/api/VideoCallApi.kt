package app.remote.api

import com.dallario.ifeeltherapist.data.remote.model.success.SuccessResult
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.CreateScheduledVideoCallBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.DeleteVideoCallBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.FinishVideoBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.PostVideoBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.StartScheduledBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.UpdateScheduledVideoCallBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.GetZoomSignatureResultDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.RequestVideoCallResultDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.VideoCallResultDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.VideoCallResultWithErrorDTO

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface VideoCallApi {

    /**
     * V2
     *
     * Starts a Zoom meeting.
     *
     * @property topic - The topic of the meeting.
     * @property duration - The duration of the meeting.
     *
     * @return The response containing the [RequestVideoCallResultDTO].
     */
    @GET("/api/v2/video/start_zoom_meeting")
    suspend fun startZoomMeeting(
        @Query(value = "topic") topic: String,
        @Query(value = "duration") duration: Int
    ): Response<RequestVideoCallResultDTO>

    /**
     * V2
     *
     * Get the session signature.
     *
     * @return The response containing the session signature.
     */
    @GET("/api/v2/video/signature")
    suspend fun getZoomSignature(
    ): Response<GetZoomSignatureResultDTO>

    /**
     * V2
     *
     * Deletes a video call.
     *
     * @property id The ID of the video call to delete.
     * @property bodyDeleteVideoCall The request body for deleting the video call.
     *
     * @return The response containing the [SuccessResult].
     */
    @HTTP(hasBody = true, method = "DELETE", path = "/api/v2/video/{id}")
    suspend fun deleteVideoCall(
        @Path(value = "id") id: Int,
        @Body bodyDeleteVideoCall: DeleteVideoCallBodyDTO,
    ): Response<SuccessResult>

    /**
     * V2
     *
     * Finishes a video call.
     *
     * @property id The ID of the video call to finish.
     * @property bodyFinishVideo The request body for finishing the video call.
     *
     * @return The response containing the [SuccessResult].
     */
    @PUT("/api/v2/video/{id}")
    suspend fun finishVideoCall(
        @Path(value = "id") id: String,
        @Body bodyFinishVideo: FinishVideoBodyDTO
    ): Response<SuccessResult>

    /**
     * V2
     *
     * Creates a video call.
     *
     * @property bodyVideo The request body containing details for the video call.
     *
     * @return The response containing the details of the video call.
     */
    @POST("/api/v2/video")
    suspend fun createVideoCall(
        @Body bodyVideo: PostVideoBodyDTO
    ): Response<VideoCallResultWithErrorDTO>

    /**
     * V2
     *
     * Creates a scheduled video call.
     *
     * @property bodyVideo The request body containing details for the scheduled video call.
     *
     * @return The response containing the details of the scheduled video call.
     */
    @POST("/api/v2/video")
    suspend fun createScheduledVideoCall(
        @Body bodyVideo: CreateScheduledVideoCallBodyDTO
    ): Response<VideoCallResultWithErrorDTO>

    /**
     * V2
     *
     * Updates a scheduled video call.
     *
     * @property id The ID of the video call to update.
     * @property bodyVideo The request body containing updated details for the video call.
     *
     * @return The response containing the updated details of the video call.
     */
    @PUT("/api/v2/video/{id}")
    suspend fun updateScheduledVideoCall(
        @Path(value = "id") id: String,
        @Body bodyVideo: UpdateScheduledVideoCallBodyDTO
    ): Response<VideoCallResultWithErrorDTO>

    /**
     * V2
     *
     * Starts a scheduled video call.
     *
     * @property id The ID of the video call to start.
     * @property bodyVideo The request body containing details for starting the video call.
     *
     * @return The response containing the started video call details.
     */
    @PUT("/api/v2/video/{id}")
    suspend fun startScheduledVideoCall(
        @Path(value = "id") id: String,
        @Body bodyVideo: StartScheduledBodyDTO
    ): Response<VideoCallResultWithErrorDTO>

    /**
     * V2
     *
     * Retrieves details of a video call.
     *
     * @property id The ID of the video call to retrieve.
     *
     * @return The response containing the video call details.
     */
    @GET("/api/v2/video/{id}")
    suspend fun getVideoCall(
        @Path(value = "id") id: String,
    ): Response<VideoCallResultDTO>

}

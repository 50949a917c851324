package app.remote.api

import com.dallario.ifeeltherapist.data.remote.model.video.BodyCreateVideoSessionDTO
import com.dallario.ifeeltherapist.data.remote.model.video.BodyUpdateVideoSession
import com.dallario.ifeeltherapist.data.remote.model.video.ResultGetPatients
import com.dallario.ifeeltherapist.data.remote.model.video.ResultGetVideoSession
import com.dallario.ifeeltherapist.data.remote.model.video.ResultGetVideoSessions
import com.dallario.ifeeltherapist.data.remote.model.video.ResultPostVideoSession

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the v2 video session routes. Ids are strings in the path. The actives,
 * inactives and patients routes are fixed segments under the same prefix as getVideoSession, so an
 * id equal to one of those names would build the same URL. Only the inactive list is paged, and
 * its page number is passed as a String. Create and update both return ResultPostVideoSession.
 */
interface VideoSessionApi {

    /**
     * V2
     *
     * Creates a video session.
     *
     * @property body The request body containing the details for the new video session.
     *
     * @return The response containing the [ResultPostVideoSession].
     */
    @POST("/api/v2/video_sessions")
    suspend fun createVideoSession(
        @Body body: BodyCreateVideoSessionDTO
    ): Response<ResultPostVideoSession>

    /**
     * V2
     *
     * Updates an existing video session.
     *
     * @property id The ID of the video session to update.
     * @property body The request body containing the updated details for the video session.
     *
     * @return The response containing the [ResultPostVideoSession].
     */
    @PUT("/api/v2/video_sessions/{id}")
    suspend fun updateVideoSession(
        @Path(value = "id") id: String,
        @Body body: BodyUpdateVideoSession
    ): Response<ResultPostVideoSession>

    /**
     * V2
     *
     * Retrieves details of a specific video session.
     *
     * @property id The ID of the video session to retrieve.
     *
     * @return The response containing the [ResultGetVideoSession].
     */
    @GET("/api/v2/video_sessions/{id}")
    suspend fun getVideoSession(
        @Path(value = "id") id: String
    ): Response<ResultGetVideoSession>

    /**
     * V2
     *
     * Retrieves a list of all active video sessions.
     *
     * @return The response containing the [ResultGetVideoSessions].
     */
    @GET("/api/v2/video_sessions/actives")
    suspend fun getActiveVideoSessions(): Response<ResultGetVideoSessions>

    /**
     * V2
     *
     * Retrieves a list of inactive video sessions, with pagination support.
     *
     * @property query The query parameter for pagination.
     *
     * @return The response containing the [ResultGetVideoSessions].
     */
    @GET("/api/v2/video_sessions/inactives")
    suspend fun getInactiveVideoSessions(
        @Query(value = "page") query: String
    ): Response<ResultGetVideoSessions>

    /**
     * V2
     *
     * Retrieves a list of all patients associated with video sessions.
     *
     * @return The response containing the [ResultGetPatients].
     */
    @GET("/api/v2/video_sessions/patients")
    suspend fun getPatients(): Response<ResultGetPatients>
}

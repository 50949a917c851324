package app.remote.api

import com.dallario.ifeeltherapist.data.remote.model.achievement.AchievementResultDTO
import com.dallario.ifeeltherapist.data.remote.model.exercise.ToolsDTO
import com.dallario.ifeeltherapist.data.remote.model.factor.FactorsDTO
import com.dallario.ifeeltherapist.data.remote.model.graphic.GraphicsDTO
import com.dallario.ifeeltherapist.data.remote.model.journal.JournalsDTO

import retrofit2.Response

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the v3 therapist journey routes. Every call scopes its result to one
 * patient through the patient_id query parameter. getTools and getFactors also put the journey id
 * in the path. getGraphics sends start_date and end_date as plain strings, so their format is not
 * checked here and must match what the server expects.
 */
interface JourneyApi {

    /**
     * V3
     *
     * Get tools for a journey.
     *
     * @property id          - The ID of the journey.
     * @property patient_id  - The ID of the patient.
     *
     * @return The response containing the [ToolsDTO].
     */
    @GET("/api/v3/therapists/journeys/{id}/get_tools")
    suspend fun getTools(
        @Path("id") id: Int,
        @Query("patient_id") patient_id: Int
    ): Response<ToolsDTO>

    /**
     * V3
     *
     * Get graphic
     *
     * @property start_date  - The start date.
     * @property end_date    - The end date.
     * @property patient_id  - The ID of the patient.
     *
     * @return The response containing the [GraphicsDTO].
     */
    @GET("/api/v3/therapists/journeys/graphic")
    suspend fun getGraphics(
        @Query("start_date") start_date: String,
        @Query("end_date") end_date: String,
        @Query("patient_id") patient_id: Int
    ): Response<GraphicsDTO>

    /**
     * V3
     *
     * Get the factors from the journey
     *
     * @property id          - The ID of the journey.
     * @property patient_id  - The ID of the patient.
     *
     * @return The response containing the [FactorsDTO].
     */
    @GET("/api/v3/therapists/journeys/{id}/factors")
    suspend fun getFactors(
        @Path("id") id: Int,
        @Query("patient_id") patient_id: Int
    ): Response<FactorsDTO>

    /**
     * V3
     *
     * Get achievements
     *
     * @property patientId  - The ID of the patient.
     *
     * @return The response containing the [AchievementResultDTO].
     */
    @GET("/api/v3/therapists/achievements")
    suspend fun getAchievements(
        @Query("patient_id") patientId: Int
    ): Response<AchievementResultDTO>

    /**
     * V3
     *
     * Get journeys
     *
     * @property patient_id  - The ID of the patient.
     *
     * @return The response containing the [JournalsDTO].
     */
    @GET("/api/v3/therapists/journeys")
    suspend fun getJournals(
        @Query("patient_id") patient_id: Int
    ): Response<JournalsDTO>

}

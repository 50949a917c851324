/*
 * Fetches therapist tools from the v3 API: a single pill, podcast or exercise by id, or a paged
 * list filtered by exercise type. Each single-item call wraps its DTO in a holder with a nullable
 * field. A successful response can therefore still carry no item, so callers must check both the
 * Response status and that field.
 */
package com.dallario.ifeeltherapist.logic.other

import androidx.annotation.Keep
import com.dallario.ifeeltherapist.data.remote.model.exercise.ExerciseDTO
import com.dallario.ifeeltherapist.data.remote.model.exercise.GetToolsResultDTO
import com.dallario.ifeeltherapist.data.remote.model.exercise.PillDTO
import com.dallario.ifeeltherapist.data.remote.model.exercise.PodcastDTO
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ContentSharingService {

    @Keep
    data class ResultGetPill(
        val pill: PillDTO?
    )

    @GET("/api/v3/therapists/tools/pills/{id}")
    suspend fun getPill2(
        @Path("id") id: Int,
        @Query("locale") locale: String?,
    ): Response<ResultGetPill>



    @Keep
    data class ResultGetPodcast(
        val podcast: PodcastDTO?
    )

    @GET("/api/v3/therapists/tools/podcasts/{id}")
    suspend fun getPodcast2(
        @Path("id") id: Int,
        @Query("locale") locale: String?,
    ): Response<ResultGetPodcast>

    @Keep
    data class ResultGetExercise(
        val exercise: ExerciseDTO?
    )

    @GET("/api/v3/therapists/tools/exercises/{id}")
    suspend fun getExercise2(
        @Path("id") id: Int,
        @Query("locale") locale: String?,
    ): Response<ResultGetExercise>

    /**
     * Retrofit drops any argument left null from the query string, so callers can omit the type
     * filter, the page or the locale.
     */
    @GET("/api/v3/therapists/tools")
    suspend fun getTools(
        @Query("type_of_exercise") typeOfExercise: Int?,
        @Query("page") page: Int?,
        @Query("locale") locale: String?
    ): Response<GetToolsResultDTO>


}

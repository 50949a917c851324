package app.remote.api

import com.dallario.ifeeltherapist.data.remote.model.score.CategoryResultDTO
import com.dallario.ifeeltherapist.data.remote.model.score.ScoreCategoryResultDTO
import com.dallario.ifeeltherapist.data.remote.model.survey.AnswersDTO
import com.dallario.ifeeltherapist.data.remote.model.survey.SurveyAnswersDTO

import retrofit2.Response

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Mixes v3 score routes with v2 survey routes. startDate is nullable: Retrofit leaves out a query
 * parameter whose value is null, so passing null sends no start_date at all. The score calls take
 * an Int patient id. getSurvey and getSecondaryAnswers take string ids, and getSecondaryAnswers
 * needs both the id and the survey name.
 */
interface SurveyScoreApi {

    /**
     * V3
     *
     * Fetches category scores for a patient.
     *
     * @property startDate - The start date of the range for which scores are needed.
     * @property category - The category for which scores are being fetched.
     * @property patientId - The ID of the patient.
     *
     * @return The response containing the [CategoryResultDTO] with the category scores.
     */
    @GET("/api/v3/therapists/survey_scores/category")
    suspend fun getCategoryScores(
        @Query("start_date") startDate: String?,
        @Query("category") category: String,
        @Query("patient_id") patientId: Int
    ): Response<CategoryResultDTO>

    /**
     * V3
     *
     * Fetches all categories scores for a patient.
     *
     * @property startDate - The start date of the range for which scores are needed.
     * @property patientId - The ID of the patient.
     *
     * @return The response containing the [ScoreCategoryResultDTO].
     */
    @GET("/api/v3/therapists/survey_scores/obtain")
    suspend fun getObtainedScores(
        @Query("start_date") startDate: String?,
        @Query("patient_id") patientId: Int
    ): Response<ScoreCategoryResultDTO>

    /**
     * V2
     *
     * This method returns the patient's answers to a survey via its id.
     *
     * @property id - The unique identifier of the answered survey
     *
     * @return The response containing the [SurveyAnswersDTO].
     */
    @GET("/api/v2/survey")
    suspend fun getSurvey(
        @Query("id") id: String
    ): Response<SurveyAnswersDTO>

    /**
     * V2
     *
     * This method returns the patient's answers to a secondary survey via its id and name.
     *
     * @property id - The unique identifier of the answered survey
     * @property name - The name of the answered survey
     *
     * @return The response containing the [AnswersDTO].
     */
    @GET("/api/v2/secondary_answers")
    suspend fun getSecondaryAnswers(
        @Query("id") id: String,
        @Query("name") name: String
    ): Response<AnswersDTO>
}

/*
 * Implements SurveyApi by calling a Retrofit SurveyScoreApi service and turning each response into
 * a domain object inside a Result keyed by CustomError. The service is built once, when the
 * instance is constructed, from the token and user name that AuthLogic holds at that moment. Each
 * fetch hands its request to RemoteErrorManagement along with a mapper from response body to
 * domain model; the executeSafeCall variants also pass a function that picks the error field out
 * of the body.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import app.remote.api.SurveyScoreApi
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.score.toModel
import com.dallario.ifeeltherapist.data.remote.model.survey.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ScoreCategoryResultBO
import com.dallario.ifeeltherapist.domain.answer.AnswerBO
import com.dallario.ifeeltherapist.domain.answer.SurveyAnswersBO
import com.dallario.ifeeltherapist.domain.survey.SurveyScoreResultBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import result.Result
import service.SurveyApi
import util.isTrue

class SurveyRemoteDataSourceImpl : SurveyApi {

    private val surveyService: SurveyScoreApi

    /**
     * Reads the token and user name through the application context, so App.instance must already
     * exist before this class is created.
     */
    init {
        val logic = AuthLogic.instance
        surveyService = RetrofitClients.getClient(
            true,
            logic.getToken(App.instance.applicationContext),
            logic.getUserName(App.instance.applicationContext),
            null
        ).create(SurveyScoreApi::class.java)
    }

    /**
     * The success flag goes through isTrue, so a success value that is not true yields false
     * rather than failing.
     */
    override suspend fun fetchScoreCategory(
        startDate: String?,
        category: String,
        patientId: Int
    ): Result<CustomError, ScoreCategoryResultBO> = RemoteErrorManagement.executeSafeCall(
        apiCall = { surveyService.getCategoryScores(startDate, category, patientId) },
        mapper = { ScoreCategoryResultBO(isTrue(it.success), it.category.toModel()) },
        errorMapper = { it.errors }
    )

    override suspend fun fetchSurveyScore(
        startDate: String?,
        patientId: Int
    ): Result<CustomError, SurveyScoreResultBO> = RemoteErrorManagement.executeSafeCall(
        apiCall = { surveyService.getObtainedScores(startDate, patientId) },
        mapper = { SurveyScoreResultBO(isTrue(it.success), it.toModel()) },
        errorMapper = { it.errors }
    )

    /**
     * Uses safeCall with no error mapper, unlike the other fetches, so no error field is read from
     * this response body.
     */
    override suspend fun fetchSurveyAnswers(surveyId: String): Result<CustomError, SurveyAnswersBO> = RemoteErrorManagement.safeCall(
        apiCall = { surveyService.getSurvey(surveyId) },
        mapper = { it.toModel() }
    )

    /**
     * Always requests secondary answers of the "cancellation" kind for the given survey. A null
     * answers list becomes an empty list, and any entry whose toModel returns null is dropped.
     */
    override suspend fun fetchAnswers(surveyId: String): Result<CustomError, List<AnswerBO>> = RemoteErrorManagement.executeSafeCall(
        apiCall = { surveyService.getSecondaryAnswers(surveyId, "cancellation") },
        mapper = { answersResult -> answersResult.answers?.mapNotNull { it.toModel() } ?: emptyList() },
        errorMapper = { it.error }
    )
}

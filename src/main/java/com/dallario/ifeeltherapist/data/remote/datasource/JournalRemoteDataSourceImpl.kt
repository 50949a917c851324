/*
 * Fetches a patient's exercise results, mood graphics, factors, achievements and journal from the
 * remote journey API and turns each response into a domain model. Every method passes a request
 * lambda and a mapping lambda to RemoteErrorManagement.safeCall and returns its Result of
 * CustomError or the mapped object. All requests share one JourneyApi client, built when the
 * instance is created.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import app.remote.api.JourneyApi
import app.util.CommonUtils
import result.Result
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.achievement.toModel
import com.dallario.ifeeltherapist.data.remote.model.exercise.toModel
import com.dallario.ifeeltherapist.data.remote.model.factor.toModel
import com.dallario.ifeeltherapist.data.remote.model.graphic.toModel
import com.dallario.ifeeltherapist.data.remote.model.journal.toModel
import com.dallario.ifeeltherapist.domain.AchievementBO
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.exercise.ExercisesResultBO
import com.dallario.ifeeltherapist.domain.factor.FactorsResultBO
import com.dallario.ifeeltherapist.domain.graphic.GraphicResultBO
import com.dallario.ifeeltherapist.domain.journal.JournalResponseBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import service.ExerciseResultApi

class JournalRemoteDataSourceImpl : ExerciseResultApi {
    /**
     * The token and user name are read once, at construction, so credentials that change later
     * reach only a newly created instance.
     */
    private val journalService: JourneyApi = RetrofitClients.getClient(
        true,
        AuthLogic.Holder.instance.getToken(App.accessor.instance),
        AuthLogic.Holder.instance.getUserName(App.accessor.instance),
        null
    ).create(JourneyApi::class.java)

    override suspend fun fetchExercisesResult(
        id: Int,
        patientId: Int
    ): Result<CustomError, ExercisesResultBO> =
        RemoteErrorManagement.safeCall(
            { journalService.getTools(id, patientId) },
            { x -> x.toModel() }
        )

    /**
     * The date strings go to the API exactly as given, with no parsing or format check here.
     */
    override suspend fun fetchGraphic(
        startDate: String,
        endDate: String,
        patientId: Int
    ): Result<CustomError, GraphicResultBO> =
        RemoteErrorManagement.safeCall(
            { journalService.getGraphics(startDate, endDate, patientId) },
            { x -> x.toModel() }
        )

    /**
     * A null factor list becomes an empty list, and entries whose toModel gives null are dropped
     * instead of failing the whole result.
     */
    override suspend fun fetchFactors(
        moodId: Int,
        patientId: Int
    ): Result<CustomError, FactorsResultBO> =
        RemoteErrorManagement.safeCall(
            { journalService.getFactors(moodId, patientId) },
            { x ->
                FactorsResultBO(
                    success = CommonUtils.isTrue(x.success),
                    factors = x.factors?.mapNotNull { y -> y.toModel() } ?: emptyList()
                )
            }
        )

    /**
     * Only the achievements list is kept from the response, and a null list yields an empty list
     * rather than an error.
     */
    override suspend fun fetchAchievements(patientId: Int): Result<CustomError, List<AchievementBO>> =
        RemoteErrorManagement.safeCall(
            { journalService.getAchievements(patientId) },
            { x -> x.achievements?.mapNotNull { y -> y.toModel() } ?: emptyList() }
        )

    override suspend fun fetchJournal(patientId: Int): Result<CustomError, JournalResponseBO> =
        RemoteErrorManagement.safeCall(
            { journalService.getJournals(patientId) },
            { x -> x.toModel() }
        )

}

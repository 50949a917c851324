/*
 * Fetches podcasts, exercises, mixed tools and pills over a Retrofit-backed content-sharing
 * service. Each fetch passes two lambdas to safeCall: one makes the request and one maps the
 * response container's payload to a model with toModel.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.exercise.toModel
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement.safeCall
import com.dallario.ifeeltherapist.logic.other.ContentSharingService
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import service.ExerciseApi

class ContentSharingRemoteDataSourceImpl: ExerciseApi {

    /**
     * Created once per instance, so this instance keeps the token and user name read when it is
     * constructed.
     */
    private val contentSharingService = RetrofitClients.getClient(
        true,
        AuthLogic.instance.getToken(App.accessor.instance),
        AuthLogic.instance.getUserName(App.accessor.instance),
        null
    ).create(
        ContentSharingService::class.java
    )

    /**
     * The !! throws NullPointerException inside the mapping lambda if toModel returns null.
     */
    override suspend fun fetchPodcast(podcastId: Int, selectedLanguage: String?) = safeCall(
        { contentSharingService.getPodcast2(podcastId, selectedLanguage) },
        { podcastBOContainer -> podcastBOContainer.podcast.toModel()!! }
    )

    override suspend fun fetchExercises(exerciseId: Int, selectedLanguage: String?) = safeCall(
        { contentSharingService.getExercise2(exerciseId, selectedLanguage) },
        { exercisesContainer -> exercisesContainer.exercise.toModel()!! }
    )

    /**
     * The nullable type and page go to getTools unchanged, and this mapping returns the toModel
     * result without a null check.
     */
    override suspend fun fetchMixedTools(type: Int?, page: Int?, selectedLanguage: String?) = safeCall(
        { contentSharingService.getTools(type, page, selectedLanguage) },
        { toolsBOContainer -> toolsBOContainer.exercises.toModel() }
    )

    override suspend fun fetchPills(pillId: Int, selectedLanguage: String?) = safeCall(
        { contentSharingService.getPill2(pillId, selectedLanguage) },
        { pillsBOContainer -> pillsBOContainer.pill.toModel()!! }
    )

}

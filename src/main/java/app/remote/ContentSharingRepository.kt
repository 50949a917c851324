/*
 * Implements ContentSharingDataSource by forwarding each fetch unchanged to an ExerciseApi created
 * per repository. It also adds four get-named methods, each of which calls one of those fetches
 * with its arguments in order.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.ContentSharingRemoteDataSourceImpl
import service.ExerciseApi

class ContentSharingRepository : ContentSharingDataSource {
    val remoteDataSource: ExerciseApi = ContentSharingRemoteDataSourceImpl()

    /**
     * A null idUuid is passed through without a check.
     */
    override suspend fun fetchPodcast(idPatient: Int, idUuid: String?) =
        remoteDataSource.fetchPodcast(idPatient, idUuid)

    override suspend fun fetchExercises(idPatient: Int, idUuid: String?) =
        remoteDataSource.fetchExercises(idPatient, idUuid)

    /**
     * All three optional arguments reach the remote call exactly as received, nulls included.
     */
    override suspend fun fetchMixedTools(
        unit: Int?,
        threshold: Int?,
        docId: String?
    ) = remoteDataSource.fetchMixedTools(unit, threshold, docId)

    /**
     * A null idCred is forwarded unchanged, just as idUuid is in the podcast and exercise calls.
     */
    override suspend fun fetchPills(idPatient: Int, idCred: String?) =
        remoteDataSource.fetchPills(idPatient, idCred)

    // The names the view models call
    suspend fun getTools(type: Int?, page: Int?, locale: String?) = fetchMixedTools(type, page, locale)
    suspend fun getPodcast(id: Int, locale: String?) = fetchPodcast(id, locale)
    suspend fun getExercise(id: Int, locale: String?) = fetchExercises(id, locale)
    suspend fun getPill(id: Int, locale: String?) = fetchPills(id, locale)
}

/*
 * Implements JournalDataSource by forwarding every call with its arguments unchanged to an
 * ExerciseResultApi instance created when the repository is built.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.JournalRemoteDataSourceImpl
import service.ExerciseResultApi

class JournalRepository : JournalDataSource {
    val remoteDataSource: ExerciseResultApi = JournalRemoteDataSourceImpl()

    /**
     * There is no caching or mapping here; each Result comes straight from the remote source.
     */
    override suspend fun fetchExercisesResult(idPatient: Int, ename: Int) =
        remoteDataSource.fetchExercisesResult(idPatient, ename)

    override suspend fun fetchGraphic(iname: String, date: String, idPatient: Int) =
        remoteDataSource.fetchGraphic(iname, date, idPatient)

    override suspend fun fetchFactors(idPatient: Int, analytics: Int) =
        remoteDataSource.fetchFactors(idPatient, analytics)

    /**
     * The achievements list is returned as the remote call produces it, with no filtering or
     * sorting.
     */
    override suspend fun fetchAchievements(unit: Int) =
        remoteDataSource.fetchAchievements(unit)

    override suspend fun fetchJournal(v: Int) =
        remoteDataSource.fetchJournal(v)
}

/*
 * Declares suspending fetches for podcasts, exercises, pills and mixed tools. The first three take
 * a required patient id and an optional string, while the mixed-tools call takes three optional
 * values.
 */
package app.remote

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO

interface ContentSharingDataSource {
    suspend fun fetchPodcast(idPatient: Int, idUuid: String?): Result<CustomError, ExerciseBO.PodcastBO>

    suspend fun fetchExercises(idPatient:Int, idUuid: String?): Result<CustomError, ExerciseBO.ExercisesBO>

    suspend fun fetchMixedTools(unit: Int?,threshold: Int?,
                                docId:String?): Result<CustomError, MixedToolsBO>

    suspend fun fetchPills(idPatient:Int, idCred: String?): Result<CustomError, ExerciseBO.PillsBO>
}

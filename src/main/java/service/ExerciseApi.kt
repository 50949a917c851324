/*
 * Declares suspending fetches for a patient's podcast, exercises and pills, each returned as its
 * ExerciseBO subtype, plus mixed tools. Every timezone and token here is nullable.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO

interface ExerciseApi {
    suspend fun fetchPodcast(patientId: Int, timezone: String?):Result<CustomError,ExerciseBO.PodcastBO>
    suspend fun fetchExercises(patientId: Int, timezone: String?): Result<CustomError,ExerciseBO.ExercisesBO>
    /**
     * Takes no patient or unique id, only nullable intensity and duration values.
     */
    suspend fun fetchMixedTools(intensity: Int?, duration: Int?, token: String?): Result<CustomError,MixedToolsBO>
    suspend fun fetchPills(uniqueId: Int, token: String?): Result<CustomError,ExerciseBO.PillsBO>
}

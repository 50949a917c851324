/*
 * Declares suspending fetches of a patient's exercise results, factors, achievements and journal,
 * plus a graphic selected by exercise id, token and user. Each call returns a Result typed on
 * CustomError and a result BO, and achievements come back as a list.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.AchievementBO
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.exercise.ExercisesResultBO
import com.dallario.ifeeltherapist.domain.factor.FactorsResultBO
import com.dallario.ifeeltherapist.domain.graphic.GraphicResultBO
import com.dallario.ifeeltherapist.domain.journal.JournalResponseBO

interface ExerciseResultApi {
    /**
     * Here and in fetchFactors the timezone is an Int, unlike the String timezones in ExerciseApi,
     * ConversationApi and VideoSessionApi.
     */
    suspend fun fetchExercisesResult(patientId: Int, timezone: Int): Result<CustomError,ExercisesResultBO>
    suspend fun fetchGraphic(exerciseId: String, token: String, user: Int): Result<CustomError,GraphicResultBO>
    suspend fun fetchFactors(patientId: Int, timezone: Int): Result<CustomError,FactorsResultBO>
    suspend fun fetchAchievements(patientId: Int): Result<CustomError,List<AchievementBO>>
    suspend fun fetchJournal(patientId: Int): Result<CustomError,JournalResponseBO>
}

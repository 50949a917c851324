/*
 * Declares suspending reads for exercise results, graphic data, factors, achievements and the
 * journal. Each returns a Result typed with CustomError and its own result object.
 */
package app.remote

import result.Result
import com.dallario.ifeeltherapist.domain.AchievementBO
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.exercise.ExercisesResultBO
import com.dallario.ifeeltherapist.domain.factor.FactorsResultBO
import com.dallario.ifeeltherapist.domain.graphic.GraphicResultBO
import com.dallario.ifeeltherapist.domain.journal.JournalResponseBO

interface JournalDataSource {
    suspend fun fetchExercisesResult(
        idPatient: Int,
        ename: Int
    ): Result<CustomError, ExercisesResultBO>

    /**
     * All three arguments are required: two strings and an Int analytics value.
     */
    suspend fun fetchGraphic(
        iname: String,
        date: String,
        analytics: Int
    ): Result<CustomError, GraphicResultBO>

    suspend fun fetchFactors(idPatient: Int, analytics: Int):
            Result<CustomError, FactorsResultBO>

    /**
     * Achievements are the only call here returning a list; the rest return single result objects.
     */
    suspend fun fetchAchievements(unit: Int): Result<CustomError, List<AchievementBO>>

    suspend fun fetchJournal(v: Int): Result<CustomError, JournalResponseBO>
}

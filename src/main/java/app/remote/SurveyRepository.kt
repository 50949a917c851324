/*
 * Declares suspending survey reads: a category score and an overall score for a quiz, where
 * patientId may be null, and answers looked up by a required patient id or another id.
 */
package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ScoreCategoryResultBO
import com.dallario.ifeeltherapist.domain.answer.AnswerBO
import com.dallario.ifeeltherapist.domain.answer.SurveyAnswersBO
import com.dallario.ifeeltherapist.domain.survey.SurveyScoreResultBO
import result.Result

interface SurveyRepository {
    suspend fun getScoreCategoryResult(patientId: String?, category: String, quizId: Int): Result<CustomError, ScoreCategoryResultBO>

    suspend fun getSurveyScore(patientId: String?, quizId: Int): Result<CustomError, SurveyScoreResultBO>

    suspend fun getSurveyAnswers(patientId: String): Result<CustomError, SurveyAnswersBO>

    suspend fun getSurveyAnswerList(id: String): Result<CustomError, List<AnswerBO>>

}

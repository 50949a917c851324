/*
 * Declares suspending survey reads for a score category, a survey score given daysLastDate, and
 * answers as a SurveyAnswersBO and as an AnswerBO list. appointmentId is nullable in both score
 * calls.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ScoreCategoryResultBO
import com.dallario.ifeeltherapist.domain.answer.AnswerBO
import com.dallario.ifeeltherapist.domain.answer.SurveyAnswersBO
import com.dallario.ifeeltherapist.domain.survey.SurveyScoreResultBO

interface SurveyApi {
    /**
     * number is a String but number2 is an Int, so the compiler catches swaps between these two.
     */
    suspend fun fetchScoreCategory(appointmentId: String?, number: String, number2: Int): Result<CustomError,ScoreCategoryResultBO>
    suspend fun fetchSurveyScore(appointmentId: String?, daysLastDate: Int): Result<CustomError,SurveyScoreResultBO>
    suspend fun fetchSurveyAnswers(number: String): Result<CustomError,SurveyAnswersBO>
    suspend fun fetchAnswers(number: String): Result<CustomError,List<AnswerBO>>
}

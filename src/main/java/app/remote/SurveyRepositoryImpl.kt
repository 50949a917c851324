/*
 * Implements SurveyRepository by sending each get call to the corresponding fetch call on a
 * SurveyApi and returning that Result unchanged. Arguments, including a null patientId, pass
 * through exactly as given.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.SurveyRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ScoreCategoryResultBO
import com.dallario.ifeeltherapist.domain.answer.AnswerBO
import com.dallario.ifeeltherapist.domain.answer.SurveyAnswersBO
import com.dallario.ifeeltherapist.domain.survey.SurveyScoreResultBO
import service.SurveyApi
import result.Result

class SurveyRepositoryImpl: SurveyRepository {
    /**
     * Created with each repository instance and used by all four methods.
     */
    val surveyRemoteDataSource: SurveyApi = SurveyRemoteDataSourceImpl()
    override suspend fun getScoreCategoryResult(
        patientId: String?,
        category: String,
        quizId: Int
    ): Result<CustomError, ScoreCategoryResultBO> {
        return surveyRemoteDataSource.fetchScoreCategory(patientId, category, quizId)
    }

    override suspend fun getSurveyScore(patientId: String?, quizId: Int): Result<CustomError, SurveyScoreResultBO> {
        return surveyRemoteDataSource.fetchSurveyScore(patientId, quizId)
    }

    override suspend fun getSurveyAnswers(patientId: String): Result<CustomError, SurveyAnswersBO> {
        return surveyRemoteDataSource.fetchSurveyAnswers(patientId)
    }

    override suspend fun getSurveyAnswerList(id: String): Result<CustomError, List<AnswerBO>> {

        // getSurveyAnswerList goes to fetchAnswers, not fetchSurveyAnswers; the latter backs
        // getSurveyAnswers and returns a SurveyAnswersBO rather than a list.
        return surveyRemoteDataSource.fetchAnswers(id)
    }


}

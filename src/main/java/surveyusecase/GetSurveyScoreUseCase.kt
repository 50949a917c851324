/*
 * Requests a patient's overall survey score from an optional start date, through its own
 * repository.
 */
package surveyusecase

import app.remote.SurveyRepository
import app.remote.SurveyRepositoryImpl

class GetSurveyScoreUseCase {
    val repository: SurveyRepository = SurveyRepositoryImpl()

    suspend fun execute(startDate: String?, patientId: Int) =
        repository.getSurveyScore(startDate, patientId)
}

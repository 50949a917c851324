/*
 * Requests a patient's score in one survey category from an optional start date, through its own
 * repository.
 */
package surveyusecase

import app.remote.SurveyRepository
import app.remote.SurveyRepositoryImpl

class GetScoreCategoryUseCase {
    val repository: SurveyRepository = SurveyRepositoryImpl()

    suspend fun execute(startDate: String?, category: String, patientId: Int) =
        repository.getScoreCategoryResult(startDate, category, patientId)
}

package survey

import app.remote.SurveyRepository
import app.remote.SurveyRepositoryImpl

/**
 * A patient's onboarding survey answers (GET /api/v2/survey?id=).
 */
class GetSurveyAnswersUseCase {
    val repository: SurveyRepository = SurveyRepositoryImpl()

    suspend operator fun invoke(patientId: String) = repository.getSurveyAnswers(patientId)
}

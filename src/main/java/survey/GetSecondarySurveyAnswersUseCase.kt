package survey

import app.remote.SurveyRepository
import app.remote.SurveyRepositoryImpl

/**
 * A patient's answers to the cancellation survey (GET /api/v2/secondary_answers?id=&name=cancellation).
 */
class GetSecondarySurveyAnswersUseCase {
    val repository: SurveyRepository = SurveyRepositoryImpl()

    suspend operator fun invoke(patientId: String) = repository.getSurveyAnswerList(patientId)
}

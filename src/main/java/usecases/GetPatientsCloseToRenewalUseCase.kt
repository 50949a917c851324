package usecases

import app.remote.PatientRepository
import app.remote.PatientRepositoryImpl

/**
 * Patients whose subscription ends today (GET /api/v2/check_sign_in).
 */
class GetPatientsCloseToRenewalUseCase {
    val repository: PatientRepository = PatientRepositoryImpl()

    suspend operator fun invoke() = repository.getPatientsCloseToRenewal()
}

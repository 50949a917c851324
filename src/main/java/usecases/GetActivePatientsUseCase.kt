package usecases

import app.remote.PatientRepository
import app.remote.PatientRepositoryImpl

/**
 * Active patients (GET .../users/active_patients), optionally filtered by name, page and plan type.
 */
class GetActivePatientsUseCase {
    val repository: PatientRepository = PatientRepositoryImpl()

    suspend operator fun invoke(name: String? = null, page: Int? = null, planType: String? = null) =
        repository.getActivePatients(name, page, planType)
}

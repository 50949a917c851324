package usecases

import app.remote.PatientRepository
import app.remote.PatientRepositoryImpl

/**
 * One page of inactive patients (GET .../users/inactive_patients), optionally filtered by name and
 * plan type.
 */
class GetInactivePatientsUseCase {
    val repository: PatientRepository = PatientRepositoryImpl()

    suspend operator fun invoke(name: String? = null, page: Int = 1, planType: String? = null) =
        repository.getInactivePatients(name, page, planType)
}

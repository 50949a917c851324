package patientusecases

import app.remote.PatientRepository
import app.remote.PatientRepositoryImpl

/**
 * One page of all the therapist's patients, active and inactive (GET .../users/all_patients),
 * optionally filtered by name.
 */
class GetPatientsUseCase {
    val repository: PatientRepository = PatientRepositoryImpl()

    suspend operator fun invoke(name: String? = null, page: Int = 1) = repository.getPatients(name, page)
}

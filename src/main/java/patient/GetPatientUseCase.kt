/*
 * Fetches one patient by its string id through a PatientRepositoryImpl that this use case builds
 * for itself.
 */
package patient

import app.remote.PatientRepository
import app.remote.PatientRepositoryImpl

/**
 * One patient by id (GET /api/v3/therapists/users/{id}).
 */
class GetPatientUseCase {
    val repository: PatientRepository = PatientRepositoryImpl()

    suspend operator fun invoke(patientId: String) = repository.getPatient(patientId)
}

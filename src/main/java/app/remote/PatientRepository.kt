package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO
import result.Result

interface PatientRepository {

    suspend fun getPatient(id: String): Result<CustomError, PatientBO>

    /**
     * Patient lists differ in nullability: only getActivePatients accepts a null page, and only it
     * and getInactivePatients take a plan type.
     */
    suspend fun getPatients(name: String?, page: Int): Result<CustomError, PatientsPlanTypesBO>

    suspend fun getInactivePatients(name: String?, page: Int, planType: String?): Result<CustomError, PatientsPlanTypesBO>

    suspend fun getPatientsCloseToRenewal(): Result<CustomError, List<PatientBO>>

    suspend fun getActivePatients(name: String?, page: Int?, planType: String? ): Result<CustomError, PatientsPlanTypesBO>

}

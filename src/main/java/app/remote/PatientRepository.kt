package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO
import result.Result

interface PatientRepository {

    suspend fun getPatient(id: String): Result<CustomError, PatientBO>

    /**
     * Plan-type lookups differ in nullability: only getPlanTypeForPatient accepts a null planType,
     * and only it and getPatientPlanTypeForDate take a date.
     */
    suspend fun getPatientPlanType(patient: String?, planType: Int): Result<CustomError, PatientsPlanTypesBO>

    suspend fun getPatientPlanTypeForDate(patientId: String?, planType: Int, date: String?): Result<CustomError, PatientsPlanTypesBO>

    suspend fun getPatients(): Result<CustomError, List<PatientBO>>

    suspend fun getPlanTypeForPatient(patient: String?, planType: Int?, date: String? ): Result<CustomError, PatientsPlanTypesBO>

}

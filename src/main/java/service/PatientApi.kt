package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO

interface PatientApi {
    suspend fun fetchPatient(token: String): Result<CustomError,PatientBO>
    /**
     * timezone is a required Int here but nullable in the filtered variant.
     */
    suspend fun fetchPatientPlanTypes(token: String?, timezone: Int): Result<CustomError,PatientsPlanTypesBO>
    /**
     * Looks up plan types by appointment and a date string instead of a timezone.
     */
    suspend fun fetchPatientPlanTypesByDate(token: String?, appointmentId: Int, daysLastDate: String?): Result<CustomError,PatientsPlanTypesBO>
    suspend fun fetchPatientList(): Result<CustomError,List<PatientBO>>
    suspend fun fetchPatientPlanTypesFiltered(token: String?, timezone: Int?, tag: String?): Result<CustomError,PatientsPlanTypesBO>
}

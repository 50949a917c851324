package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO

interface PatientApi {
    suspend fun getPatient(patientId: String): Result<CustomError,PatientBO>
    /**
     * page is a required Int here but nullable in the active-patients variant.
     */
    suspend fun getPatients(name: String?, page: Int): Result<CustomError,PatientsPlanTypesBO>
    /**
     * One page of inactive patients, filtered by name and plan type.
     */
    suspend fun getInactivePatients(name: String?, page: Int, planType: String?): Result<CustomError,PatientsPlanTypesBO>
    suspend fun getPatientCloseToRenewal(): Result<CustomError,List<PatientBO>>
    suspend fun getActivePatients(name: String?, page: Int?, planType: String?): Result<CustomError,PatientsPlanTypesBO>
}

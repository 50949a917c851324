package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.PatientRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO
import service.PatientApi
import result.Result

class PatientRepositoryImpl: PatientRepository {

    /**
     * Created once per instance; patient calls all go through this single
     * PatientRemoteDataSourceImpl.
     */
    val patientRemoteDataSource: PatientApi = PatientRemoteDataSourceImpl()

    override suspend fun getPatient(id: String): Result<CustomError, PatientBO> {
        return patientRemoteDataSource.fetchPatient(id)
    }

    override suspend fun getPatientPlanType(
        patient: String?,
        planType: Int
    ): Result<CustomError, PatientsPlanTypesBO> {
        // Patient ids are Strings here, unlike the Int ids in NoteRepository; a null patient is
        // forwarded without a check.
        return patientRemoteDataSource.fetchPatientPlanTypes(patient, planType)
    }

    override suspend fun getPatientPlanTypeForDate(
        patientId: String?,
        planType: Int,
        date: String?
    ): Result<CustomError, PatientsPlanTypesBO> {
        return patientRemoteDataSource.fetchPatientPlanTypesByDate(patientId, planType, date)
    }

    override suspend fun getPatients(): Result<CustomError, List<PatientBO>> {
        return patientRemoteDataSource.fetchPatientList()
    }

    override suspend fun getPlanTypeForPatient(
        patient: String?,
        planType: Int?,
        date: String?
    ): Result<CustomError, PatientsPlanTypesBO> {
        // A null planType or date is handed to fetchPatientPlanTypesFiltered as is; this layer
        // supplies no defaults.
        return patientRemoteDataSource.fetchPatientPlanTypesFiltered(patient, planType, date)
    }


}

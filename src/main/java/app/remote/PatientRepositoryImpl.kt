/*
 * Implements PatientRepository as a pass-through. Each method forwards its arguments unchanged to
 * a PatientApi built with the repository and returns that Result untouched, including nullable
 * names, pages and plan types.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.PatientRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO
import service.PatientApi
import result.Result

class PatientRepositoryImpl: PatientRepository {

    /**
     * Built eagerly with each PatientRepositoryImpl and shared by all five methods; the
     * constructor takes no PatientApi, so another one cannot be injected.
     */
    val patientRemoteDataSource: PatientApi = PatientRemoteDataSourceImpl()

    override suspend fun getPatient(id: String): Result<CustomError, PatientBO> {
        return patientRemoteDataSource.getPatient(id)
    }

    override suspend fun getPatients(
        name: String?,
        page: Int
    ): Result<CustomError, PatientsPlanTypesBO> {
        // A null name is forwarded without a check.
        return patientRemoteDataSource.getPatients(name, page)
    }

    override suspend fun getInactivePatients(
        name: String?,
        page: Int,
        planType: String?
    ): Result<CustomError, PatientsPlanTypesBO> {
        return patientRemoteDataSource.getInactivePatients(name, page, planType)
    }

    /**
     * The repository method name is plural while the data source call is getPatientCloseToRenewal,
     * singular; the List of PatientBO it returns is passed back as is.
     */
    override suspend fun getPatientsCloseToRenewal(): Result<CustomError, List<PatientBO>> {
        return patientRemoteDataSource.getPatientCloseToRenewal()
    }

    override suspend fun getActivePatients(
        name: String?,
        page: Int?,
        planType: String?
    ): Result<CustomError, PatientsPlanTypesBO> {
        // A null page or planType is handed to getActivePatients as is; this layer supplies no
        // defaults.
        return patientRemoteDataSource.getActivePatients(name, page, planType)
    }


}

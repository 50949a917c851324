/*
 * Fetches patient data from the remote API and converts it to domain objects. At construction it
 * builds one authenticated Retrofit PatientService and keeps it for all calls. Each method passes
 * two lambdas to RemoteErrorManagement.safeCall: one makes the request and one maps the response
 * to a model. Every call returns a Result holding either a CustomError or that model.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.patient.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.patient.PatientsPlanTypesBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.other.PatientService
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import result.Result
import service.PatientApi

/***
 * (PATIENTS) - Retrofit implementations of [PatientApi]
 */
class PatientRemoteDataSourceImpl : PatientApi {

    /**
     * Created once in init and shared by every request method, so all calls use the same client
     * and credentials.
     */
    val patientService: PatientService

    /**
     * The token and user name are read only here, so the client keeps the values that were current
     * when this instance was built.
     */
    init {
        val client = RetrofitClients.getClient(
            true,
            AuthLogic.getInstance().getToken(App.accessor.instance),
            AuthLogic.getInstance().getUserName(App.accessor.instance),
            null,
        )
        patientService = client.create(PatientService::class.java)
    }

    override suspend fun getPatient(patientId: String): Result<CustomError, PatientBO> {

        return RemoteErrorManagement.safeCall(
            { patientService.getPatientById(patientId) },
            { it.toModel()!! }
        )
    }

    override suspend fun getPatients(
        name: String?,
        page: Int
    ): Result<CustomError, PatientsPlanTypesBO> {

        return RemoteErrorManagement.safeCall(
            { patientService.getAllPatients(name, page) },
            { it.toModel() }
        )
    }

    /**
     * Unlike the other list methods, page may be null here and is passed through to the service
     * unchanged.
     */
    override suspend fun getActivePatients(
        name: String?,
        page: Int?,
        planType: String?
    ): Result<CustomError, PatientsPlanTypesBO> {

        return RemoteErrorManagement.safeCall(
            { patientService.getActivePatients(name, page, planType) },
            { it.toModel() }
        )
    }

    override suspend fun getInactivePatients(
        name: String?,
        page: Int,
        planType: String?
    ): Result<CustomError, PatientsPlanTypesBO> {

        return RemoteErrorManagement.safeCall(
            { patientService.getInactivePatients(name, page, planType) },
            { it.toModel() }
        )
    }

    /**
     * Reads the list from the checkSignIn response; if usersCancelToday is null, an empty list is
     * returned.
     */
    override suspend fun getPatientCloseToRenewal(): Result<CustomError, List<PatientBO>> {

        return RemoteErrorManagement.safeCall(
            { patientService.checkSignIn() },
            {
                // Patients that fail to map are skipped
                it.usersCancelToday?.mapNotNull { item -> item.toModel() } ?: listOf()
            }
        )
    }

}

/*
 * Declares the Retrofit calls for a therapist's patients: paged lists of active, inactive and all
 * patients, one patient by id, and a sign-in check. Each suspend call returns the raw Response,
 * and Gson fills its body into the DTOs below.
 */
package com.dallario.ifeeltherapist.logic.other

import com.dallario.ifeeltherapist.data.remote.model.patient.PatientDTO
import retrofit2.Response

interface PatientService {

    /**
     * Retrofit leaves out any query parameter passed as null, so a null name, page or plan type
     * sends no such filter. The inactive and all-patient lists always need a page.
     */
    @retrofit2.http.GET("/api/v3/therapists/users/active_patients")
    suspend fun getActivePatients(@retrofit2.http.Query("name") namePatientFilter:String?, @retrofit2.http.Query("page") pagination:Int?, @retrofit2.http.Query("plan_type") planTypeFilter:String?) : Response<ResultGetPatientsListDTO>


    @retrofit2.http.GET("/api/v3/therapists/users/inactive_patients")
    suspend fun getInactivePatients(@retrofit2.http.Query("name") namePatientFilter:String?, @retrofit2.http.Query("page") pagination: Int, @retrofit2.http.Query("plan_type") planTypeFilter:String?) : Response<ResultGetPatientsListDTO>

    @retrofit2.http.GET("/api/v3/therapists/users/all_patients")
    suspend fun getAllPatients(@retrofit2.http.Query("name") namePatientFilter:String?, @retrofit2.http.Query("page") pagination: Int) : Response<ResultGetPatientsListDTO>

    @retrofit2.http.GET("/api/v2/check_sign_in")
    suspend fun checkSignIn() : Response<PatientsCloseToRenewalDTO>

    @retrofit2.http.GET("/api/v3/therapists/users/{id}")
    suspend fun getPatientById(
        @retrofit2.http.Path("id") id: String
    ): Response<PatientDTO>

    /**
     * Both fields are nullable because Gson leaves a field null when its key is missing.
     * LinkedHashMap keeps the plan types in JSON key order.
     */
    @androidx.annotation.Keep
    data class ResultGetPatientsListDTO(val patients:List<PatientDTO>?,
                                        @com.google.gson.annotations.SerializedName("plan_types") val planTypes : LinkedHashMap<String, String>?)

    @androidx.annotation.Keep
    data class PatientsCloseToRenewalDTO(@com.google.gson.annotations.SerializedName("users_cancel_today") val usersCancelToday : List<PatientDTO>?)


}

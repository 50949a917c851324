/*
 * Shows the given patient at once, then refreshes it from the repository on the IO dispatcher,
 * passing the id as a string. The fetched patient replaces the shown one through postValue,
 * because the coroutine runs off the main thread. A failed fetch goes to showError instead.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import patient.GetPatientUseCase
import result.Result

class PatientProfileViewModel : BaseViewModel() {

    private val getPatientUseCase = GetPatientUseCase()
    private val patientLazy = lazy { MutableLiveData<PatientBO>() }
    val patientLiveData = getPatient()
    var patientLoaded = false
    var profileUpdated = false

    fun loadPatient(patient: PatientBO) {
        // This is set directly, so loadPatient must be called on the main thread.
        getPatient().value = patient
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)
            val result = getPatientUseCase.repository.getPatient(patient.id.toString())

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val patientResult = result.data
                setLoading(false)
                getPatient().postValue(patientResult)
            }
        }
    }

    fun getPatient(): MutableLiveData<PatientBO> {
        return patientLazy.value
    }
}

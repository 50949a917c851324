/*
 * Loads the patient list and creates calendar events through VideoEventHolder instances,
 * publishing the results as LiveData. Each request launches a coroutine on the IO dispatcher, sets
 * the loading flag and calls the holder's repository. It then either passes a mapped CustomError
 * message to showError or posts the success payload. The two holder fields are separate instances
 * of the same class, imported under different aliases.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calendar.VideoEventHolder as CreateVideoEventUseCase
import app.calendar.VideoEventHolder as GetVideoEventPatientsUseCase
import com.dallario.ifeeltherapist.domain.patient.PatientBO

class CalendarVideoEventCreateViewModel : BaseViewModel() {


    private val createVideoEventUseCase = CreateVideoEventUseCase()

    private val getVideoEventPatientsUseCase = GetVideoEventPatientsUseCase()

    /**
     * Reading .value on the next line creates the MutableLiveData during construction, so
     * createdSuccesfully and createdSuccesfullyLazy.value are one object and a post through either
     * reaches the same observers.
     */
    private val createdSuccesfullyLazy = lazy { MutableLiveData<Boolean>() }
    val createdSuccesfully: MutableLiveData<Boolean> = createdSuccesfullyLazy.value

    private val patientsLazy = lazy { MutableLiveData<List<*>>() }
    val patients: MutableLiveData<List<*>> = patientsLazy.value
    /**
     * The cast is unchecked: type erasure means elements are not verified here, so a non-PatientBO
     * entry would fail only where an observer reads it.
     */
    @Suppress("UNCHECKED_CAST")
    val patientsLD get() = patients as MutableLiveData<List<PatientBO>>
    /**
     * slotsLD, statusLD and showWaitLD return the very objects createdSuccesfully, error and
     * loading.
     */
    val slotsLD get() = createdSuccesfully
    val statusLD get() = error
    val showWaitLD get() = loading

    fun loadData() = requestPatients()

    fun requestPatients() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoEventPatientsUseCase.repository.getPatients()

            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as List<*>

                setLoading(false)
                // postValue is used rather than setValue because this runs on an IO thread.
                patientsLazy.value.postValue(data)
            }
        }
    }


    /**
     * A blocked slot (isVideoEvent false) is created without a patient.
     */
    fun createVideoEvent(isVideoEvent: Boolean, startTime: String, endTime: String, typeOfEvent: Int, patientId: Int?) =
        createScheduledVideoCall(startTime, endTime, if (isVideoEvent) patientId else null, typeOfEvent)

    /**
     * saveEvent forwards patientId unchanged, while createVideoEvent takes typeOfEvent before
     * patientId; both hand arguments on in createScheduledVideoCall's startTime, endTime,
     * patientId, typeOfEvent order.
     */
    fun saveEvent(startTime: String, endTime: String, patientId: Int?, typeOfEvent: Int) =
        createScheduledVideoCall(startTime, endTime, patientId, typeOfEvent)

    fun createScheduledVideoCall(startTime: String, endTime: String, patientId: Int?, typeOfEvent: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = createVideoEventUseCase.repository.createVideoEvent(startTime, endTime, patientId, typeOfEvent)

            if (result is Result.Error<*>)
                showError((result.error as CustomError).mapErrorToMessage())

            if (result is Result.Success<*>) {
                val data = result.data as Boolean

                setLoading(false)
                // A false payload posts nothing, so observers keep their previous value and only
                // true is ever posted.
                if(data)
                     createdSuccesfullyLazy.value.postValue(true)

            }
        }
    }
}

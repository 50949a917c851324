/*
 * Loads a patient list and submits a new video session through repositories held by use case
 * objects, and publishes the results through LiveData that a screen can observe. Each request
 * starts a coroutine on the IO dispatcher and turns the loading flag on. On success it turns the
 * flag off and posts the value; on error it passes a mapped message to showError. The selected
 * patient and therapist ids are plain fields that callers set.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.video.session.VideoSessionHolder1 as CreateVideoSessionUseCase
import app.video.session.VideoSessionHolder1 as GetVideoSessionPatientsUseCase
import result.Result
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.patient.PatientBO as PatientListItemBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduledVideosessionCreateViewModel : BaseViewModel() {

    val getVideoSessionPatientsUseCase = GetVideoSessionPatientsUseCase()
    val createVideoSessionUseCase = CreateVideoSessionUseCase()

    /**
     * Each LiveData is created on first access through a lazy delegate, so its getter returns the
     * same instance for as long as the view model lives.
     */
    private val videosessionLazy: Lazy<MutableLiveData<Any?>> =
        lazy { MutableLiveData<Any?>() }

    val videosession get() = videosessionLazy.value

    private val patientsLazy: Lazy<MutableLiveData<List<PatientListItemBO>>> =
        lazy { MutableLiveData<List<PatientListItemBO>>() }

    val patients get() = patientsLazy.value

    /**
     * Both ids start at -1 and only change when a caller assigns them; nothing in this class reads
     * them.
     */
    var selectedPatientId: Int = -1
    var selectedTherapistId: Int = -1

    private val isValidatedLazy = lazy { MutableLiveData<Boolean>() }
    val isValidated get() = isValidatedLazy.value

    /**
     * Returns the same LiveData instance as the isValidated property.
     */
    fun getIsValidated() = isValidatedLazy.value

    private val isCreatedLazy = lazy { MutableLiveData<Boolean>() }
    val isCreated get() = isCreatedLazy.value


    private val preferences = ObfuscatedPreferences(
        App.accessor.context,
        "ifeeltherapist_preferences",
        "PREFERENCES_KEY_PLACEHOLDER"
    )

    init {
        // postValue queues false for the main thread, so observers receive it after construction,
        // not during it.
        isValidated.postValue(false)
    }

    fun loadPatients() {
        // Because the work runs on Dispatchers.IO, results are published with postValue, which may
        // be called from a background thread; setValue may not.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val result = getVideoSessionPatientsUseCase.repository.getVideoSessionPatients()

            // Result.Error carries an error that is mapped to a user message, and Result.Success
            // carries the list of patients.
            when (result) {
                is Result.Error -> {
                    showError(mapErrorToMessage(result.error))
                }
                is Result.Success -> {
                    setLoading(false)

                    patients.postValue(result.value)
                }
            }
        }
    }

    fun createVideosession(
        validated  : Boolean,
        validatedStatus : Int,
        duration   : String,
        startTime : String,
        patientId   : Int,
        therapistId: Int
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            // Duration and start time are forwarded as strings without any parsing or checking
            // here.
            val result = createVideoSessionUseCase.repository.createVideoSession(validated , validatedStatus , duration , startTime , "" , patientId  , therapistId)

            when (result) {
                is Result.Error -> {
                    showError(mapErrorToMessage(result.error))
                }
                is Result.Success -> {
                    setLoading(false)

                    // Posts the Boolean returned by the repository, so observers see its outcome
                    // and not a fixed true.
                    isCreated.postValue(result.value)
                }
            }
        }
    }
}

/*
 * Fetches active, inactive or all patients page by page and sends a broadcast message, exposing
 * each outcome as LiveData for the screen to observe. Each load runs a use case on the IO
 * dispatcher, converts its patients with SelectablePatientMapper and passes them through
 * mergePatients before posting them to the matching list. The three loaders share one
 * loadedPatients buffer, so the pages it holds are those of whichever loader last succeeded. A
 * failed call goes to showError with a mapped message, and nothing is posted.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import result.Result

import patientusecases.GetActivePatientsUseCase
import patientusecases.GetInactivePatientsUseCase
import patientusecases.GetPatientsUseCase

import messageusecases.SendBroadcastMessageUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import model.SelectablePatient
import model.SelectablePatientMapper

class BroadcastingMessagesViewModel : BaseViewModel() {

    private val activePatientsUseCase = GetActivePatientsUseCase()
    private val inactivePatientsUseCase = GetInactivePatientsUseCase()
    private val patientsUseCase = GetPatientsUseCase()
    private val sendBroadcastMessageUseCase = SendBroadcastMessageUseCase()

    private val _activeList by lazy {
        MutableLiveData<List<SelectablePatient>>()
    }
    val activeList = _activeList

    private val _inactiveList by lazy {
        MutableLiveData<List<SelectablePatient>>()
    }
    val inactiveList = _inactiveList

    private val _allPatientsList by lazy {
        MutableLiveData<List<SelectablePatient>>()
    }
    val allPatientsList = _allPatientsList

    private val _messageBroadcasted by lazy {
        MutableLiveData<Boolean>()
    }
    val messageBroadcasted = _messageBroadcasted

    var loadedPatients = ArrayList<SelectablePatient>()
    var currentPage = -1
    var isLastPage = false
    /**
     * Kotlin would give this property's setter the JVM name setLoading, the same name as the
     * setLoading function this class calls, so the annotation renames the setter to setIsLoading.
     */
    @set:JvmName("setIsLoading")
    var isLoading = false

    var selectedRecipients: MutableList<Pair<Int, SelectablePatient>> = mutableListOf()
    var selectedIds: IntArray? = null
    var messageBody: String? = null

    // Later pages of an unfiltered listing are appended to the already loaded patients
    private fun mergePatients(name: String?, page: Int, patients: List<SelectablePatient>): List<SelectablePatient> {
        val patientsList = ArrayList<SelectablePatient>().apply {
            // With 20 patients already loaded, page 2 and a null name yield those 20 plus the new
            // page, 40 in all for a 20-patient page. Page 1, or any search name, yields only the
            // new page, which then replaces the buffer.
            if (page > 1 && name == null) {
                addAll(loadedPatients)
            }
            addAll(patients)
        }
        // Stored so that the next page request can build on this list.
        this.loadedPatients = patientsList
        return patientsList
    }

    fun loadActivePatientsList(name: String?, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val response = activePatientsUseCase(name = name, page = page)) {
                is Result.Success -> {
                    setLoading(false)
                    val patientsList = response.data.patients
                        .map(SelectablePatientMapper::map)
                    // postValue is used because this runs on an IO thread; LiveData then delivers
                    // the value on the main thread.
                    _activeList.postValue(mergePatients(name, page, patientsList))
                }
                is Result.Error -> showError(mapErrorToMessage(response.error))
            }
        }
    }

    fun loadInactivePatientsList(name: String?, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val response = inactivePatientsUseCase(name = name, page = page)) {
                is Result.Success -> {
                    setLoading(false)
                    val patientsList = response.data.patients
                        .map(SelectablePatientMapper::map)
                    _inactiveList.postValue(mergePatients(name, page, patientsList))
                }
                is Result.Error -> showError(mapErrorToMessage(response.error))
            }
        }
    }

    fun loadAllPatientsList(name: String?, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val response = patientsUseCase(name = name, page = page)) {
                is Result.Success -> {
                    setLoading(false)
                    val patientsList = response.data.patients
                        .map(SelectablePatientMapper::map)
                    _allPatientsList.postValue(mergePatients(name, page, patientsList))
                }
                is Result.Error -> showError(mapErrorToMessage(response.error))
            }
        }
    }

    /**
     * The ids, body and patient arguments go to the use case unchanged, and its Boolean result is
     * posted to messageBroadcasted.
     */
    fun broadcastMessage(ids: IntArray?, body: String, patient: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when(val response = sendBroadcastMessageUseCase(ids, body, patient)) {
                is Result.Success -> {
                    setLoading(false)
                    _messageBroadcasted.postValue(response.data)
                }
                is Result.Error -> showError(mapErrorToMessage(response.error))
            }
        }
    }
}

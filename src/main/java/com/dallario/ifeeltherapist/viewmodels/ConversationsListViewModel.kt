/*
 * Loads three patient lists (active, paged inactive, and close to renewal) from repositories
 * reached through use cases, and publishes each one into LiveData for observers. Each load runs on
 * Dispatchers.Default, so results go out with postValue rather than direct assignment. On success,
 * loading is switched off and the list is posted, along with the plan-type filters that came back
 * with it. Paging the inactive list depends on call order: page 1 must publish a list before any
 * later page is requested.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import usecases.GetActivePatientsUseCase
import usecases.GetInactivePatientsUseCase
import usecases.GetPatientsCloseToRenewalUseCase
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import comparators.PatientComparator

class ConversationsListViewModel : BaseViewModel() {

    private val activePatientsUseCase = GetActivePatientsUseCase()
    private val inactivePatientsUseCase = GetInactivePatientsUseCase()
    private val patientsCloseToRenewalUseCase = GetPatientsCloseToRenewalUseCase()

    /**
     * Each LiveData is built on first access, and the public vals below delegate to these Lazy
     * holders through by.
     */
    private val activeListLazy = lazy {
        MutableLiveData<List<PatientBO>>()
    }
    val activeList by activeListLazy
    private val inactiveListLazy = lazy {
        MutableLiveData<List<PatientBO>>()
    }
    val inactiveList by inactiveListLazy
    private val patientsCloseToRenewalListLazy = lazy {
        MutableLiveData<List<PatientBO>>()
    }
    val patientsCloseToRenewalList by patientsCloseToRenewalListLazy
    private val filterLazy = lazy {
        MutableLiveData<String>()
    }
    val filter by filterLazy
    private val listFiltersLazy = lazy {
        MutableLiveData<Map<String, String>>()
    }

    val listFilters by listFiltersLazy
    var currentListType = "active"

    // Names the paging and refresh listeners use: the paged list is the inactive one
    val conversations get() = inactiveList
    val searchQuery get() = filter
    fun loadConversations(page: Int, planType: String?) = loadInactivePatientsList(page, planType)

    fun loadActivePatientsList(planType: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            setLoading(true)

            // The first two arguments are passed as null, so planType is the only filter this call
            // sets.
            val response = activePatientsUseCase.repository.getActivePatients(null, null, planType)

            if (response is Result.Error) {
                showError(mapErrorToMessage(response.error))
            }
            if (response is Result.Success) {
                val data = response.data
                setLoading(false)
                val list = data.patients.toMutableList()
                // Lists with zero or one patient are posted unsorted. toMutableList sorts a copy,
                // leaving data.patients untouched.
                if (list.size > 1) {
                    list.sortWith(PatientComparator())
                }
                // The plan types from this response replace the previous filter map.
                listFilters.postValue(data.planTypes)
                activeList.postValue(list)

            }
        }
    }

    fun setFilter(value: String?) {
        filter.postValue(value)
    }

    fun loadInactivePatientsList(page: Int, planType: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            setLoading(true)
            val response = inactivePatientsUseCase.repository.getInactivePatients(null, page, planType)
            if (response is Result.Error) {
                showError(mapErrorToMessage(response.error))
            }
            if (response is Result.Success) {
                val data = response.data
                setLoading(false)
                val tempList = mutableListOf<PatientBO>()
                val list = data.patients.toMutableList()
                if (list.size > 1) {
                    list.sortWith(PatientComparator())
                }
                // Later pages are appended to the patients already loaded
                if (page > 1) {
                    // This requires that an earlier page already published a list, or the !!
                    // throws. New pages are sorted only among themselves before being appended.
                    // For example, 10 loaded patients plus a sorted page of 5 gives 15, with the
                    // older 10 kept first.
                    val current = inactiveList.value!!
                    tempList.addAll(current)
                    tempList.addAll(list)
                    inactiveList.postValue(tempList)
                } else {
                    tempList.addAll(list)
                    inactiveList.postValue(tempList)
                }
                listFilters.postValue(data.planTypes)
            }
        }
    }

    fun loadPatientsCloseToRenewalList() {
        viewModelScope.launch(Dispatchers.Default) {
            setLoading(true)
            val response = patientsCloseToRenewalUseCase.repository.getPatientsCloseToRenewal()
            if (response is Result.Error) {
                showError(mapErrorToMessage(response.error))
            }
            if (response is Result.Success) {
                val data = response.data
                setLoading(false)
                // This list is posted in the order the repository returned it, with no comparator
                // applied.
                patientsCloseToRenewalList.postValue(data)
            }
        }
    }

    fun <T> refreshLiveData(mutableLiveData: MutableLiveData<T>) {
        // Setting the same value again makes active observers receive it once more. Because this
        // uses setValue, it must run on the main thread.
        mutableLiveData.value = mutableLiveData.value
    }
}

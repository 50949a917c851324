/*
 * Fetches a journal's exercise results for a patient on an IO coroutine and exposes them through
 * journalInfo. The request first shows loading. A success result clears loading and posts the
 * exercises, or null when the payload's success flag is false. An error result is mapped to a
 * message for showError.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.journal.JournalBO
import result.Result
import journal.GetJournalToolsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JournalDetailViewModel : BaseViewModel() {
    var journal: JournalBO? = null

    private val getJournalToolsUseCase = GetJournalToolsUseCase()

    val journalInfo by lazy { MutableLiveData<List<ExerciseBO.ExercisesBO>?>() }

    val graphics by lazy { MutableLiveData<Any>() }

    val achievements by lazy { MutableLiveData<Any>() }

    val factors by lazy { MutableLiveData<Any>() }

    /**
     * Starts at -1, meaning no item is selected.
     */
    var selectedIndex: Int = -1

    fun loadJournalInfo(journalId: Int, patientId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showLoading(true)
            // fetchExercisesResult takes journalId then patientId, the same order as this method's
            // parameters.
            when (val response = getJournalToolsUseCase.repository.fetchExercisesResult(journalId, patientId)) {
                is Result.Error -> {
                    showError(mapErrorToMessage(response.error as CustomError))
                }
                is Result.Success -> {
                    val value = response.data
                    showLoading(false)
                    // An unsuccessful response is posted as null
                    journalInfo.postValue(if (value.success) value.exercises else null)
                }
            }
        }
    }
}

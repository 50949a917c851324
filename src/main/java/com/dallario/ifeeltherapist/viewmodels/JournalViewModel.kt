/*
 * Fetches a patient's journals from the repository on the IO dispatcher and publishes them through
 * the journals LiveData, switching BaseViewModel's loading state on before the request. A failed
 * fetch is mapped to a message and passed to showError. A successful fetch turns loading off
 * before the list is posted.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.journal.JournalBO
import com.dallario.ifeeltherapist.domain.journal.JournalResponseBO
import journal.JournalHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JournalViewModel : BaseViewModel() {

    private val getJournalsUseCase: JournalHolder = JournalHolder()

    private val journalsLazy = lazy { MutableLiveData<List<JournalBO>>() }
    val journals: MutableLiveData<List<JournalBO>> = journalsLazy.value
    private val graphicsLazy = lazy { MutableLiveData<Any>() }
    val graphics: MutableLiveData<Any> = graphicsLazy.value
    private val achievementsLazy = lazy { MutableLiveData<Any>() }
    val achievements: MutableLiveData<Any> = achievementsLazy.value
    private val factorsLazy = lazy { MutableLiveData<Any>() }
    val factors: MutableLiveData<Any> = factorsLazy.value

    var currentIndex = -1

    fun loadJournals(patientId: Int) {
        // Because the coroutine runs on IO, results are published with postValue, which accepts
        // calls from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = getJournalsUseCase.repository.fetchJournal(patientId)
            //handle error cases
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            // Each result type gets its own check, so a result that is neither Error nor Success
            // posts nothing.
            if (result is Result.Success) {
                val response: JournalResponseBO = result.value
                setLoading(false)
                // An unsuccessful response clears the list
                journals.postValue(if (response.success) response.journeys else null)
            }
        }
    }

}

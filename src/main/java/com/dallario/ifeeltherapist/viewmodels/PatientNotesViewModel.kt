/*
 * Fetches a patient's notes page by page on the IO dispatcher into one lazily created LiveData
 * list, which notesLiveData, notes and getNotes() all return. Page 1 or lower replaces the list,
 * later pages are appended on the main thread, and an empty page changes nothing. Failures go to
 * showError through mapErrorToMessage.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.NoteBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notes.NoteRepositoryHolder
import result.Result

class PatientNotesViewModel : BaseViewModel() {

    private val getNotesUseCase = NoteRepositoryHolder()

    private val notesLazy = lazy { MutableLiveData<List<NoteBO>>() }
    /**
     * This relies on notesLazy being declared above, since property initializers run in
     * declaration order.
     */
    val notesLiveData = getNotes()
    var currentPage = -1
    @get:JvmName("notesData")
    val notes get() = notesLiveData
    val patient get() = currentPage
    val patientId get() = currentPage

    fun loadNotes(patientId: Int, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)
            val result = getNotesUseCase.repository.getNotes(patientId, page)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val notes = result.data
                setLoading(false)
                if (notes.isNotEmpty()) {
                    // LiveData.value may only be set on the main thread.
                    withContext(Dispatchers.Main) {
                        if (page <= 1) {
                            getNotes().value = notes
                        } else {
                            // For example, 10 held notes plus a page of 5 give a new 15-item list.
                            val list = arrayListOf<NoteBO>()
                            list.addAll(getNotes().value.orEmpty())
                            list.addAll(notes)
                            getNotes().value = list
                        }
                    }
                }
            }
        }
    }

    fun getNotes(): MutableLiveData<List<NoteBO>> {
        return notesLazy.value
    }
}

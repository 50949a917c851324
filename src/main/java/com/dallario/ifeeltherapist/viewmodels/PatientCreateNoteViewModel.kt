/*
 * Sends a new note for a patient to the note repository and reports the outcome through LiveData.
 * An error goes to showError with the mapped message. On success, "true" is posted to
 * createdSuccessHolder, which createdSuccessfully exposes as the same object.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.NoteBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notes.NoteRepositoryProvider
import result.Result

class PatientCreateNoteViewModel : BaseViewModel() {

    val createNoteUseCase = NoteRepositoryProvider()

    var selectedPatientId = -1
    val patientId get() = selectedPatientId

    val noteHolder : MutableLiveData<NoteBO> by lazy { MutableLiveData<NoteBO>() }

    val createdSuccessHolder : MutableLiveData<String?> by lazy { MutableLiveData<String?>() }

    val createdSuccessfully : MutableLiveData<String?> = createdSuccessHolder

    fun createNote(patientId: Int, title: String?, text: String) {

        // The coroutine runs on the IO dispatcher rather than the main thread, so results are
        // delivered with postValue instead of setValue.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val task = createNoteUseCase.repository.createNote(title, text, patientId)

            when (task) {
                is Result.Error -> {
                    showError(task.error.mapErrorToMessage())
                }
                else -> {}
            }

            if (task is Result.Success) {
                setLoading(false)

                createdSuccessHolder.postValue("true")
            }
        }
    }



}

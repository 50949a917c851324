/*
 * Loads, updates and deletes a single note through three separate repository holders, each call
 * running in its own IO coroutine tied to viewModelScope. A loaded note is posted to noteHolder. A
 * finished update or delete posts "true" to createdSuccessHolder, so observers of
 * createdSuccessfully cannot tell which action completed. Failures go to showError with the mapped
 * error message.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.NoteBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notes.NoteRepositoryCache
import app.notes.NoteRepositoryFactory
import app.notes.NoteRepositoryLocator
import result.Result

class PatientEditNoteViewModel : BaseViewModel(){

    val getNoteUseCase = NoteRepositoryLocator()
    val updateNoteUseCase = NoteRepositoryCache()
    val deleteNoteUseCase = NoteRepositoryFactory()

    val noteHolder : MutableLiveData<NoteBO> by lazy { MutableLiveData<NoteBO>() }
    val noteLiveData : MutableLiveData<NoteBO> = noteHolder

    var title: String? = null
    var body: String? = null

    val createdSuccessHolder : MutableLiveData<String?> by lazy { MutableLiveData<String?>() }

    val createdSuccessfully : MutableLiveData<String?> = createdSuccessHolder


    val firstTimeLoadingHolder : MutableLiveData<Boolean?> by lazy { MutableLiveData<Boolean?>() }

    val firstTimeLoading: MutableLiveData<Boolean?> = firstTimeLoadingHolder


    var noteId: Int = -1
    /**
     * Reads and writes noteId directly, so setting patientId overwrites the note id, and both
     * always hold the same value.
     */
    var patientId: Int
        get() = noteId
        set(value) { noteId = value }
    val mutableNoteLiveData get() = noteHolder
    val mutableFirstTimeLoading get() = firstTimeLoadingHolder

    /**
     * The parameter shadows the noteId property, and this call leaves the property unchanged.
     */
    fun loadNote(noteId: Int) {

        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val task = getNoteUseCase.repository.getNote(noteId)

            when (task) {
                is Result.Error -> {
                    showError(task.error.mapErrorToMessage())
                }
                else -> {}
            }

            if (task is Result.Success) {
                val note = task.data

                setLoading(false)

                // noteLiveData and noteHolder are the same object, so observers of either receive
                // the note.
                noteLiveData.postValue(note)

            }
        }

    }

    fun deleteNote(noteId: Int) {

        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val task = deleteNoteUseCase.repository.deleteNote(noteId)

            when (task) {

                is Result.Error -> {
                    showError(task.error.mapErrorToMessage())
                }
                else -> {}
            }

            if (task is Result.Success) {
                val success = task.data

                setLoading(false)

                // A Success from deleteNote carries a Boolean. If it is false, the result is shown
                // as an error and no success value is posted.
                if(success){
                    createdSuccessHolder.postValue("true")
                }else{
                    showError("NOT SUCCESSFUL")
                }

            }
        }
    }

    fun editNote(noteId: Int,patientId: Int, title: String?, body: String) {


        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            // The ids are passed exactly as given, and the class's own noteId and patientId fields
            // are not read here.
            val task = updateNoteUseCase.repository.updateNote(noteId,patientId, title, body)

            when (task) {

                is Result.Error -> {
                    showError(task.error.mapErrorToMessage())
                }
                else -> {}
            }

            if (task is Result.Success) {
                setLoading(false)

                createdSuccessHolder.postValue ("true")

            }
        }
    }


}

/*
 * Edits, deletes and re-creates a calendar video event: each repository call runs in a
 * viewModelScope coroutine on Dispatchers.IO and reports its outcome through LiveData. Editing
 * first tries updateVideoEvent. If the repository answers false, it checks the slot and falls back
 * to a chain of internal deletes that ends in createVideoEvent. The internal/own flags passed to
 * deleteVideoEvent pick the next step of that chain, while a user-started delete only marks the
 * shown event as DELETED. The loading flag is raised at the start of every call.
 */
package com.dallario.ifeeltherapist.viewmodels

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.VideoEventBO
import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result
import app.calendar.VideoEventHolder as CreateVideoEventUseCase
import app.calendar.VideoEventHolder as DeleteVideoEventUseCase
import app.calendar.VideoEventHolder as GetVideoEventPatientsUseCase
import app.calendar.VideoEventHolder as UpdateVideoEventUseCase
import app.calendar.VideoEventHolder as VerifySlotUseCase
import app.util.CommonUtils

/**
 * All five use-case fields are built from the same imported VideoEventHolder type under different
 * aliases, and only their repository property is used here.
 */
class CalendarVideoEventEditViewModel : BaseViewModel() {
    private val createVideoEventUseCase =
        CreateVideoEventUseCase()
    private val getVideoEventPatientsUseCase =
        GetVideoEventPatientsUseCase()
    private val updateVideoEventUseCase =
        UpdateVideoEventUseCase()
    private val deleteVideoEventUseCase =
        DeleteVideoEventUseCase()
    private val verifySlotUseCase =
        VerifySlotUseCase()
    private val preferences: ObfuscatedPreferences =
        ObfuscatedPreferences(
            App.Companion.getContext(),
            "ifeeltherapist_preferences",
            "PREFERENCES_KEY_PLACEHOLDER"
        )

    private val _createdSuccessful: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    /**
     * Receives the string "true" after a successful create or update, or slot.errors when the slot
     * check fails or the slot is not available, so observers must check what kind of value
     * arrived.
     */
    val createdSuccessful: MutableLiveData<Any> = _createdSuccessful
    var startTime: String = ""
    var endTime: String = ""
    var initialized = true
    private val _videoEvent: MutableLiveData<VideoEventBO> by lazy { MutableLiveData<VideoEventBO>() }
    /**
     * Must stay below _videoEvent: the lazy delegate is set up in declaration order, and reading
     * it earlier during construction would fail.
     */
    val videoEvent: MutableLiveData<VideoEventBO> = getVideoEventLiveData()

    //patient fields
    var searchQuery: String? = null
    private val _patients: MutableLiveData<List<PatientBO>> by lazy { MutableLiveData<List<PatientBO>>() }
    val patients: MutableLiveData<List<PatientBO>> = _patients

    var typeOfEvent: Int = 0
    var patientId: Int? = null
    // the type-of-event spinner position
    var pageIndex by this::typeOfEvent
    var patientSelected = false
    var namePatientDate = ""

    /**
     * Clears only patientId; patientSelected and namePatientDate keep their values.
     */
    fun resetPatient() {
        patientId = null
    }

    /**
     * Asks for confirmation, then deletes the shown event (not an internal delete).
     */
    fun showAlertDialog(context: Context?) {
        // With no event loaded, no dialog is shown.
        val event = videoEvent.value ?: return
        // The context must be non-null. The delete passes internal=false, -1 own ids and null
        // patient and type, so none of the chain steps can run.
        AlertDialog.Builder(context!!)
            .setTitle(R.string.sure_short)
            .setPositiveButton(R.string.delete) { _, _ ->
                deleteVideoEvent(event.idStart, event.idEnd, event.startTime, event.timeEnd,
                    false, false, -1, -1, null, null)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Posts the whole list returned by getPatients; searchQuery is not applied here.
     */
    fun loadPatients() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(java.lang.Boolean.TRUE)
            val result: Result<CustomError, List<PatientBO>> =
                getVideoEventPatientsUseCase.repository.getPatients()
            Objects.requireNonNull(result)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val patientBOS: List<PatientBO> =
                    result.value
                setLoading(java.lang.Boolean.FALSE)
                _patients.postValue(patientBOS)
            }
        }
    }

    /**
     * Two-step chain step. internal=false is a user delete that only marks the event DELETED.
     * internal=true with own=false frees another slot, then deletes ownIdStart/ownIdEnd with
     * own=true. own=true then creates the new event. Example: delete(12,13,…,true,false,5,6,…)
     * succeeds, calls delete(5,6,…,true,true,-1,-1,…), and that success calls createVideoEvent.
     */
    fun deleteVideoEvent(
        idStart: Int, idEnd: Int,
        startTime: String, timeEnd: String,
        internal: Boolean, own: Boolean,
        ownIdStart: Int, ownIdEnd: Int,
        patientId: Int?, typeOfEvent: Int?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(java.lang.Boolean.TRUE)
            val result: Result<CustomError, Boolean> =
                deleteVideoEventUseCase.repository.deleteVideoEvent(
                    idStart, idEnd, startTime, timeEnd
                )
            Objects.requireNonNull(result)
            // A user-started delete (internal false) shows the fixed text "NOT SUCCESSFUL" in
            // place of the mapped message.
            if (result is Result.Error) {
                // Only internal deletions report the mapped error message
                showError(
                    (if (!internal) "NOT SUCCESSFUL" else null)
                        ?: mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val success: Boolean = result.value
                setLoading(java.lang.Boolean.FALSE)
                // A false value from the repository ends the chain silently, with no error shown
                // and nothing posted.
                if (success) {
                    if (!internal) {
                        // copy keeps every other field of the current event and only replaces
                        // status.
                        _videoEvent.postValue(
                            getVideoEventLiveData().getValue()!!.copy(
                                status = "DELETED"
                            )
                        )
                    } else {
                        // The own event ids were carried in ownIdStart/ownIdEnd for this step; the
                        // -1 ids passed next are not read once own is true.
                        if (!own) {
                            deleteVideoEvent(
                                ownIdStart, ownIdEnd, startTime, timeEnd,
                                true, true, -1, -1,
                                patientId, typeOfEvent!!
                            )
                        } else {
                            //create event
                            createVideoEvent(startTime, timeEnd, patientId, typeOfEvent!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Last step of the edit chain. Only a true result posts "true" to createdSuccessful; false
     * posts nothing.
     */
    private fun createVideoEvent(
        startTime: String, endTime: String,
        patientId: Int?, typeOfEvent: Int
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(java.lang.Boolean.TRUE)
            val result: Result<CustomError, Boolean> =
                createVideoEventUseCase.repository.createVideoEvent(
                    startTime, endTime, patientId, typeOfEvent
                )
            Objects.requireNonNull(result)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val success: Boolean = result.value
                setLoading(java.lang.Boolean.FALSE)
                if (success) {
                    _createdSuccessful.postValue("true")
                }
            }
        }
    }

    
    /**
     * The start time is sent only when it changed: old "10:00" and new "10:00" send null, while a
     * new "11:00" is sent as is. A false answer means the update could not be applied in place, so
     * the slot check below decides how to move the event.
     */
    fun editVideoEvent(
        idStart: Int, idEnd: Int,
        startTime: String, timeEnd: String,
        patientId: Int?,
        typeOfEvent: Int,
        oldStartTime: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(java.lang.Boolean.TRUE)
            val result: Result<CustomError, Boolean> =
                updateVideoEventUseCase.repository.updateVideoEvent(
                    idStart, idEnd,
                    if (startTime != oldStartTime) startTime else null,
                    patientId, typeOfEvent
                )
            Objects.requireNonNull(result)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val success: Boolean = result.value
                setLoading(java.lang.Boolean.FALSE)
                // On false, a separate coroutine is launched in viewModelScope to verify the slot
                // for the patient and the new times.
                if (success) {
                    _createdSuccessful.postValue("true")
                } else {
                    //check availability and delete
                    viewModelScope.launch(Dispatchers.IO) {
                        setLoading(java.lang.Boolean.TRUE)
                        val slotResult: Result<CustomError, VerifySlotResultBO> =
                            verifySlotUseCase.repository.getSlotInfo(
                                patientId, startTime, timeEnd
                            )
                        Objects.requireNonNull(slotResult)
                        if (slotResult is Result.Error) {
                            showError(
                                mapErrorToMessage(
                                    slotResult.error
                                )
                            )
                        }
                        if (slotResult is Result.Success) {
                            val slot: VerifySlotResultBO =
                                slotResult.value
                            if (CommonUtils.isTrue(slot.success)) {
                                // When the slot is free but held by an existing entry (idStart >
                                // 0, e.g. 12/13), that entry is deleted first, carrying this
                                // event's ids 5/6 for the next step. Otherwise this event is
                                // deleted directly with own=true, which leads straight to
                                // createVideoEvent.
                                if (slot.available) {
                                    //delete old
                                    //create new
                                    if (slot.idStart > 0) {
                                        //current slot will be freed
                                        deleteVideoEvent(
                                            slot.idStart, slot.idEnd,
                                            startTime, timeEnd,
                                            true, false,
                                            idStart, idEnd, patientId, typeOfEvent
                                        )
                                    } else {
                                        //delete old event before creating new one
                                        deleteVideoEvent(
                                            idStart, idEnd,
                                            startTime, timeEnd,
                                            true, true,
                                            -1, -1, patientId, typeOfEvent
                                        )
                                    }
                                } else {
                                    // A slot that is not available is reported through
                                    // createdSuccessful rather than showError.
                                    _createdSuccessful.postValue(slot.errors)
                                }
                            } else {
                                // A failed slot check is reported the same way, with its errors.
                                _createdSuccessful.postValue(slot.errors)
                            }
                            // This runs right after any delete is launched, not after that delete
                            // ends.
                            setLoading(java.lang.Boolean.FALSE)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the same backing object that videoEvent holds, so posting to either one updates
     * both.
     */
    fun getVideoEventLiveData(): MutableLiveData<VideoEventBO> {
        return _videoEvent
    }
}

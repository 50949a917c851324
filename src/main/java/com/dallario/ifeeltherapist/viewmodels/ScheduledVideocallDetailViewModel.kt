/*
 * Loads, updates and deletes one scheduled videocall on the IO dispatcher, and publishes each
 * result through a single LiveData. All three constructor parameters are the same VideoCallHolder
 * type under different names, and each method calls a repository through it. Each operation turns
 * loading on, then either shows a mapped error message or turns loading off and posts a new value.
 * postValue is used because the work runs off the main thread. Delete edits the value that is
 * already posted, so a load or update must have posted one first.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result
import videocall.VideoCallHolder as DeleteVideoCallUseCase
import videocall.VideoCallHolder as GetVideoCallUseCase
import videocall.VideoCallHolder as UpdateScheduledVideoCallUseCase

class ScheduledVideocallDetailViewModel(
    private val updateScheduledVideoCallUseCase: UpdateScheduledVideoCallUseCase = UpdateScheduledVideoCallUseCase(),
    private val getVideoCallUseCase: GetVideoCallUseCase = GetVideoCallUseCase(),
    private val deleteVideoCallUseCase: DeleteVideoCallUseCase = DeleteVideoCallUseCase()
) : BaseViewModel() {

    var selectedId: String? = null

    var isUpdating: Boolean = false

    private val preferences = ObfuscatedPreferences(
        App.getAppContext(),
        "ifeeltherapist_preferences",
        "PREFERENCES_KEY_PLACEHOLDER"
    )

    private val _videocall by lazy { MutableLiveData<VideocallBO>() }
    /**
     * Exposes the same instance as the backing field, so observers receive every value posted by
     * load, update and delete.
     */
    val videocallLiveData: MutableLiveData<VideocallBO> = _videocall

    fun deleteVideocall(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = deleteVideoCallUseCase.repository.deleteVideoCall(id)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                setLoading(false)
                // result.data is a Boolean here. A call that succeeds but returns false is shown
                // as an error, and loading has already been turned off.
                if (result.data) {
                    _videocall.postValue(_videocall.value!!.copy(status = "DELETED"))
                } else {
                    showError("NOT SUCCESSFUL")
                }
            }
        }
    }

    fun loadVideocall(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = getVideoCallUseCase.repository.getVideoCall(id)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                setLoading(false)
                _videocall.postValue(result.data)
            }
        }
    }

    fun updateVideocall(id: String, topic: String, startTime: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // No meeting id is sent and the duration is fixed at 40
            val result = updateScheduledVideoCallUseCase.repository.updateScheduledVideoCall(id, null, topic, 40, startTime)
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                setLoading(false)
                // The update response wraps the videocall, and only that inner object replaces the
                // current value.
                _videocall.postValue(result.data.videocall)
            }
        }
    }
}

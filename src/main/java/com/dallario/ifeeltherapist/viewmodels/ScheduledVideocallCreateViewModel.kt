/*
 * Asks the repository behind the imported holder to create a scheduled video call and reports the
 * outcome through two LiveData fields. createScheduledVideocall runs on the IO dispatcher with the
 * loading flag raised. Observers of createdSuccessfully get either "true" or the message of a
 * FakeSuccessfullyError. After a Success result, conversationId echoes the id that was passed in.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import videocall.VideoCallHolder as CreateScheduledVideoCallUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduledVideocallCreateViewModel : BaseViewModel() {
    private val createScheduledVideoCallUseCase = CreateScheduledVideoCallUseCase()
    var topic: String? = null
    var startTime: String? = null
    var nickname: String = ""
    private val createdSuccessfullyHolder = lazy { MutableLiveData<String>() }
    val createdSuccessfully = createdSuccessfullyHolder.value
    private val conversationIdHolder = lazy { MutableLiveData<String>() }
    val conversationId = conversationIdHolder.value

    /**
     * The conversationId parameter shadows the property of the same name, so the property is
     * reached below through the this@ qualifier.
     */
    fun createScheduledVideocall(topic: String, conversationId: String, startTime: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // No meeting id is sent and the duration is fixed at 40, whatever the caller passes.
            when (val result = createScheduledVideoCallUseCase.repository.createScheduledVideoCall(
                null, topic, conversationId, 40, startTime
            )) {
                is Result.Error -> {
                    // Any error other than FakeSuccessfullyError goes to showError and leaves
                    // createdSuccessfully untouched.
                    when (val error = result.error){
                        // This error counts as a successful creation; its message is published
                        is CustomError.FakeSuccessfullyError -> {
                            setLoading(false)
                            createdSuccessfully.postValue(error.message)
                        }
                        else -> showError(mapErrorToMessage(error))
                    }
                }

                is Result.Success -> {
                    setLoading(false)
                    // A false Success value still clears loading and still publishes
                    // conversationId, but posts nothing to createdSuccessfully.
                    if (result.value) {
                        this@ScheduledVideocallCreateViewModel.createdSuccessfully.postValue("true")
                    }
                    this@ScheduledVideocallCreateViewModel.conversationId.postValue(conversationId)
                }
            }
        }
    }
}

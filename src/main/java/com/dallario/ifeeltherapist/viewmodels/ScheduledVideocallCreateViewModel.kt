package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import videocallusecase.CreateScheduledVideoCallUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduledVideocallCreateViewModel : BaseViewModel() {
    private val createScheduledVideoCallUseCase = CreateScheduledVideoCallUseCase()
    private val createdSuccessfullyHolder = lazy { MutableLiveData<String>() }
    val createdSuccessfully = createdSuccessfullyHolder.value
    private val conversationIdHolder = lazy { MutableLiveData<String>() }
    val conversationId = conversationIdHolder.value

    /**
     * The conversationId parameter shadows the conversationId property.
     */
    fun createScheduledVideocall(meetingId: Long?, topic: String, conversationId: String, duration: Int, startTime: String) {
        viewModelScope.launch(Dispatchers.IO) {
            loadingData(true)
            when (val result = createScheduledVideoCallUseCase.execute(
                meetingId = meetingId, topic = topic, conversationId = conversationId, duration = duration, startTime = startTime
            )) {
                is Result.Error -> {
                    // Only FakeSuccessfullyError turns loading off in this branch. Every other
                    // error goes to showError.
                    when (val error = result.error){
                        // This error counts as a successful creation; its message is published
                        is CustomError.FakeSuccessfullyError -> {
                            loadingData(false)
                            createdSuccessfully.postValue(error.message)
                        }
                        else -> showError(mapErrorToMessage(error))
                    }
                }

                is Result.Success -> {
                    loadingData(false)
                    // createdSuccessfully carries either the literal "true" or a
                    // FakeSuccessfullyError message, so observers should not expect one fixed
                    // value. A false result posts nothing.
                    if (result.value) {
                        this@ScheduledVideocallCreateViewModel.createdSuccessfully.postValue("true")
                    }
                }
            }
        }
    }
}

package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import videocall.CreateScheduledVideoCallUseCase

class ScheduledVideocallCreateViewModel : BaseViewModel() {

    /**
     * Built at construction, so App.context must already be set when this view model is created.
     */
    private val preferences = ObfuscatedPreferences(
        App.context, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER"
    )

    private val createScheduledVideoCallUseCase: CreateScheduledVideoCallUseCase =
        CreateScheduledVideoCallUseCase()

    private var topic: String? = null
    private var startTime: String? = null

    private val createdSuccessfullyHolder: Lazy<MutableLiveData<Boolean>> =
        lazy { MutableLiveData() }

    /**
     * Reading the holder's value at once creates the LiveData at construction, not on first use.
     */
    val createdSuccessfully: MutableLiveData<Boolean> = createdSuccessfullyHolder.value

    private val conversationIdHolder: Lazy<MutableLiveData<String>> =
        lazy { MutableLiveData() }

    val conversationId: MutableLiveData<String> = conversationIdHolder.value

    fun createScheduledVideocall(
        topic: String,
        conversationId: String,
        startTime: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // The first argument is always null and the fourth always 40, whatever the caller
            // passes.
            when (val result = createScheduledVideoCallUseCase.repository.createScheduledVideoCall(
                null, topic, conversationId, 40, startTime
            )) {
                is Result.Error -> showError(message = mapErrorToMessage(result.error))
                is Result.Success -> {
                    setLoading(false)
                    createdSuccessfully.postValue(true)
                    // The qualifier is needed because the conversationId parameter shadows this
                    // LiveData property.
                    this@ScheduledVideocallCreateViewModel.conversationId.postValue(conversationId)
                }
            }
        }
    }
}

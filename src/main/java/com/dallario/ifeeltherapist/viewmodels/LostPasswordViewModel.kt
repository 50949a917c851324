/*
 * Asks the repository to start a password reset for an email on the IO dispatcher and posts the
 * Boolean it returns to lostPasswordConfirmed. Failures are mapped to a message and shown through
 * showError.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.usecase.UserProfileHolder
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LostPasswordViewModel : BaseViewModel() {

    private val lostPasswordUseCase: UserProfileHolder = UserProfileHolder()

    private val lostPasswordConfirmedLazy = lazy { MutableLiveData<Boolean>() }
    val lostPasswordConfirmed: MutableLiveData<Boolean> = lostPasswordConfirmedLazy.value

    fun lostPassword(email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = lostPasswordUseCase.repository.lostPassword(email)
            //handle error cases
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val success = result.value
                setLoading(false)
                // The Boolean is posted as it comes back, so observers must handle false as well
                // as true.
                lostPasswordConfirmed.postValue(success)
            }
        }
    }

}

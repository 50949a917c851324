/*
 * Sends a recovery token, a new password and its confirmation to the user repository on the IO
 * dispatcher. On success it posts true to passwordRecoveredLiveData, which is the same LiveData
 * the lazy holds. On failure it goes to showError and posts nothing.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result
import app.usecase.UserSettingsHolder

class RecoverPasswordViewModel : BaseViewModel() {

    private val recoverPasswordUseCase = UserSettingsHolder()
    private val passwordRecoveredLazy = lazy { MutableLiveData<Boolean>() }
    val passwordRecoveredLiveData = passwordRecoveredLazy.value

    fun recoverPassword(token: String, password: String, passwordConfirmation: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result =
                recoverPasswordUseCase.userRepository.recoverPassword(token, password, passwordConfirmation)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                setLoading(false)
                // postValue is used because this runs off the main thread.
                passwordRecoveredLazy.value.postValue(true)
            }
        }
    }
}

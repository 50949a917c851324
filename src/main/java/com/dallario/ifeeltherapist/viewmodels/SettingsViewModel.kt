/*
 * Logs the user out on an IO thread and reports the result through LiveData that a screen
 * observes. logout turns loading on and calls the repository of its UserSessionHolder. On
 * Result.Error it passes the mapped message to showError; on Result.Success it turns loading off
 * and posts the result value to userLoggedOut.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.usecase.UserSessionHolder
import result.Result
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.domain.UserBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsViewModel : BaseViewModel() {
    lateinit var preferences: ObfuscatedPreferences
    val obfuscatedPreferences: ObfuscatedPreferences get() = preferences

    private val logoutUserUseCase: UserSessionHolder = UserSessionHolder()

    private val userHolder: Lazy<MutableLiveData<UserBO>> = lazy { MutableLiveData() }
    val user: MutableLiveData<UserBO> = userHolder.value

    private val userLoggedOutHolder: Lazy<MutableLiveData<Boolean>> = lazy { MutableLiveData() }
    val userLoggedOut: MutableLiveData<Boolean> = userLoggedOutHolder.value

    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = logoutUserUseCase.repository.logout()
            when (result) {
                is Result.Error -> showError(mapErrorToMessage(result.error))
                is Result.Success -> {
                    setLoading(false)
                    // postValue is used instead of setValue because this coroutine runs on an IO
                    // thread.
                    userLoggedOut.postValue(result.value)
                }
            }
        }
    }
}

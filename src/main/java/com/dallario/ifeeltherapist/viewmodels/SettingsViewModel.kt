package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.usecase.UserSessionHolder
import result.Result
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsViewModel : BaseViewModel() {
    lateinit var preferences: ObfuscatedPreferences

    private val logoutUserUseCase: UserSessionHolder = UserSessionHolder()

    private val userHolder: Lazy<MutableLiveData<Any>> = lazy { MutableLiveData() }
    val user: MutableLiveData<Any> = userHolder.value

    private val userLoggedOutHolder: Lazy<MutableLiveData<Boolean>> = lazy { MutableLiveData() }
    val userLoggedOut: MutableLiveData<Boolean> = userLoggedOutHolder.value

    fun logoutUser() {
        // Work runs on the IO dispatcher, so results are published with postValue; setValue would
        // throw off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = logoutUserUseCase.repository.logout()
            when (result) {
                is Result.Error -> showError(message = mapErrorToMessage(result.error))
                is Result.Success -> {
                    setLoading(false)
                    // Observers receive the Boolean returned by logout, not a fixed true.
                    userLoggedOut.postValue(result.value)
                }
            }
        }
    }
}

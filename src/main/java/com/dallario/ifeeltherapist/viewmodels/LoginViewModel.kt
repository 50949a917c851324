/*
 * Handles the server calls around signing in: logging in with email and password, loading the
 * current user with the device's time zone id, and sending a device id through sendFirebaseToken.
 * Each call launches a coroutine on the IO dispatcher and sets loading on first. Results reach
 * observers through LiveData. token holds the login result and attemptsError holds login failure
 * messages, while user holds the loaded user. Other failures go to showError.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import result.Result
import com.dallario.ifeeltherapist.domain.UserBO
import app.other.OtherRepositoryProvider
import app.usecase.UserLoginHolder
import app.usecase.UserUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TimeZone

class LoginViewModel : BaseViewModel() {

    private val sendFirebaseTokenUseCase: OtherRepositoryProvider = OtherRepositoryProvider()
    private val getMyUserUseCase: UserUseCase = UserUseCase()
    private val loginUserUseCase: UserLoginHolder = UserLoginHolder()

    private val userLazy = lazy { MutableLiveData<UserBO>() }
    /**
     * Taken from getUserLiveData, so this property and every later lookup in loadUser read the
     * same userLazy instance.
     */
    val user: MutableLiveData<UserBO> = getUserLiveData()
    private val tokenLazy = lazy { MutableLiveData<String>() }
    val token: MutableLiveData<String> = tokenLazy.value

    private val attemptsErrorLazy = lazy { MutableLiveData<String>() }
    val attemptsError: MutableLiveData<String> = attemptsErrorLazy.value

    fun loadUser() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // The use case is called as a function with the default zone id, a string such as
            // Europe/Rome.
            val result = getMyUserUseCase(TimeZone.getDefault().id)
            //handle error cases
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val encodedUser = result.value
                setLoading(false)
                // A null user in a successful result is skipped, so the user already held stays as
                // it was.
                encodedUser?.let {
                    // The first user is set as-is. Later results are merged into the object
                    // already held, and that same instance is set again, on the main thread.
                    withContext(Dispatchers.Main) {
                        if (getUserLiveData().value == null) {
                            getUserLiveData().value = it
                        } else {
                            // The assertion is sound because this branch runs on the main thread
                            // right after the null check above.
                            val currentUser = getUserLiveData().value!!
                            currentUser.merge(it)
                            getUserLiveData().value = currentUser
                        }
                    }
                }
            }
        }
    }

    fun loginUser(email: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = loginUserUseCase.repository.login(email, password)
            //handle error cases
            if (result is Result.Error) {
                // Login failures go to attemptsError instead of showError, so the screen can show
                // them separately, and loading is switched off first.
                setLoading(false)
                attemptsError.postValue(mapErrorToMessage(result.error))
            }
            if (result is Result.Success) {
                val loginToken = result.value
                setLoading(false)
                // postValue is used because this still runs on the IO dispatcher.
                token.postValue(loginToken)
            }
        }
    }

    fun sendFirebaseToken(deviceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            val result = sendFirebaseTokenUseCase.repository.sendFirebaseToken(deviceId)
            //handle error cases
            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }
            // The value of a successful call is not read or published; success only turns loading
            // off.
            if (result is Result.Success) {
                setLoading(false)
            }
        }
    }

    fun getUserLiveData() = userLazy.value

}

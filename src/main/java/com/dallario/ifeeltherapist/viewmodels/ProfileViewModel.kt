package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.UserBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import result.Result
import app.usecase.UserRegistrationUseCase
import app.usecase.UserUseCase
import java.util.TimeZone

class ProfileViewModel : BaseViewModel() {

    private val getMyUserUseCase = UserUseCase()
    private val updateUserUseCase = UserRegistrationUseCase()
    private val userLazy = lazy { MutableLiveData<UserBO>() }
    /**
     * Must stay below userLazy, as initialisers run in declaration order.
     */
    val userLiveData = getUser()
    @get:JvmName("userData")
    val user: MutableLiveData<UserBO> get() = userLazy.value
    var updated = false

    fun loadUser() {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)
            // The device's default zone id is sent with the request.
            val timeZoneId = TimeZone.getDefault().id
            val result = getMyUserUseCase.getUser(timeZoneId)

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val user = result.data
                setLoading(false)

                // A successful but null user leaves the current one untouched.
                user?.let { mergeUser(this@ProfileViewModel, it) }
            }
        }
    }

    fun updateUser(id: String, locale: String?) {
        viewModelScope.launch(Dispatchers.IO) {

            setLoading(true)
            val result = updateUserUseCase.register(
                id,
                null,
                null,
                null,
                null,
                null,
                null,
                locale,
                null,
                null,
                null,
                null,
                null
            )

            if (result is Result.Error) {
                showError(mapErrorToMessage(result.error))
            }

            if (result is Result.Success) {
                val user = result.data
                setLoading(false)

                user?.let {
                    mergeUser(this@ProfileViewModel, it)
                    // Set only after a non-null user was merged.
                    updated = true
                }
            }
        }
    }

    fun getUser(): MutableLiveData<UserBO> {
        return userLazy.value
    }

    companion object {
        // Merges the new data into the already loaded user, if any
        fun mergeUser(model: ProfileViewModel, bo: UserBO) {
            // Callers run on the IO thread, so the merge is moved to the main thread; the first
            // result is set as is, later ones are merged into it.
            model.viewModelScope.launch(Dispatchers.Main) {
                if (model.getUser().value == null) {
                    model.getUser().value = bo
                } else {
                    val current = model.getUser().value!!
                    // The held instance is set again after merge, so observers get the same object,
                    // not a new one.
                    current.merge(bo)
                    model.getUser().value = current
                }
            }
        }
    }
}

/*
 * Holds the signed-in user, the startup data and the unlock result for the screens that observe
 * them, and fills each one from a use case on Dispatchers.IO. Every call sets loading before its
 * request. On success it clears loading and publishes the result; on error it passes the error
 * through mapErrorToMessage to showError. The user is saved in the App instance and then published
 * with setValue on the main thread, and later loads merge into the user already held. Startup and
 * unlock results are published with postValue from the background thread.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.other.OtherRepositoryProvider as SendFirebaseTokenUseCase
import app.other.OtherRepositoryProvider as StartupUseCase
import result.Result
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.StartupResultBO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.usecase.UserUseCase as GetMyUserUseCase
import app.usecase.UserUseCase as UnlockUserUseCase
import java.util.TimeZone

/**
 * Each use case defaults to a new instance, so callers can pass their own, for example in tests.
 */
class IdentityViewModel(
    private val getMyUserUseCase: GetMyUserUseCase = GetMyUserUseCase(),
    private val unlockUserUseCase: UnlockUserUseCase = UnlockUserUseCase(),
    private val startupUseCase: StartupUseCase = StartupUseCase(),
    private val sendFirebaseTokenUseCase: SendFirebaseTokenUseCase = SendFirebaseTokenUseCase()
) : BaseViewModel() {

    /**
     * Each lazy is read on the line after it, so every LiveData is created together with the view
     * model and the lazy wrapper defers nothing.
     */
    private val userLazy = lazy { MutableLiveData<UserBO>() }
    val userLiveData = userLazy.value

    private val androidVersionAndLocalesLazy = lazy { MutableLiveData<StartupResultBO>() }
    val androidVersionAndLocalesLiveData = androidVersionAndLocalesLazy.value

    private val unlockedLazy = lazy { MutableLiveData<Boolean>() }
    val unlockedLiveData = unlockedLazy.value

    var isInitialized = true
    lateinit var preferences: ObfuscatedPreferences
    var isReady = false
    var isSynced = false
    var isStarted = false
    var isAuthorized = false
    /**
     * Kotlin would name the setter of an isLoading property setLoading, which is the name of the
     * loading call the methods below use, so the JVM setter is renamed to setIsLoading.
     */
    @set:JvmName("setIsLoading")
    var isLoading = false

    fun getObfuscatedPreferences() = preferences
    fun setObfuscatedPreferences(obfuscatedPreferences: ObfuscatedPreferences) { preferences = obfuscatedPreferences }

    fun loadUser() {
        // This work runs on Dispatchers.IO, so the user is published on the main thread, because
        // setValue throws off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // The device time zone ID, such as "Europe/Rome", is sent with the request.
            val timezone = TimeZone.getDefault().id
            when (val result = getMyUserUseCase.getUser(timezone)) {
                is Result.Success -> {
                    setLoading(false)

                    val user = result.value
                    // A success that carries a null user clears loading but saves and publishes
                    // nothing.
                    if (user != null) {
                        withContext(Dispatchers.Main) {
                            // A null value means this view model has not published a user yet, so
                            // the first load takes the fresh user as it is.
                            if (userLiveData.value == null) {
                                // The user is saved before publishing, so the stored user matches what
                                // observers receive.
                                App.accessor.instance().saveUser(user)
                                userLiveData.value = user
                            } else {
                                // Merge fresh data into the user already held
                                val persistedUser = checkNotNull(userLiveData.value)
                                // The held instance is updated in place and set again, so anyone
                                // holding userLiveData.value shares the merged state. LiveData
                                // notifies observers even when the same object is set again.
                                persistedUser.merge(user)
                                App.accessor.instance().saveUser(persistedUser)
                                userLiveData.value = persistedUser
                            }
                        }
                    }
                }

                is Result.Error -> showError(mapErrorToMessage(result.error))
            }
        }
    }

    fun sendFirebaseToken(deviceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // A success only clears loading, and nothing is published.
            when (val result = sendFirebaseTokenUseCase.repository.sendFirebaseToken(deviceId)) {
                is Result.Success -> {
                    setLoading(false)
                }

                is Result.Error -> showError(mapErrorToMessage(result.error))
            }
        }
    }

    fun startup() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = startupUseCase.repository.getStartup()) {
                is Result.Success -> {
                    setLoading(false)
                    val startup = result.value
                    // Languages missing a name, image or locale are dropped, and text made only of
                    // whitespace counts as blank. For example, of three entries where one has a
                    // blank locale, two are published.
                    val languages = startup.languages
                        .filter { it.name.isNotBlank() }
                        .filter { it.image.isNotBlank() }
                        .filter { it.locale.isNotBlank() }
                    // copy keeps every other startup field and replaces only the filtered list.
                    // postValue is used because this code runs on the IO thread.
                    androidVersionAndLocalesLiveData.postValue(startup.copy(languages = languages))
                }

                is Result.Error -> showError(mapErrorToMessage(result.error))
            }
        }
    }

    fun unlock(unlockToken: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            when (val result = unlockUserUseCase.repository.unlock(unlockToken)) {
                is Result.Success -> {
                    setLoading(false)
                    // Observers receive true on success and false on any error other than a server
                    // error.
                    unlockedLiveData.postValue(true)
                }

                is Result.Error -> {
                    val error = result.error
                    // Server errors leave the unlocked state untouched
                    if (error !is CustomError.Server) {
                        unlockedLiveData.postValue(false)
                    }
                    showError(mapErrorToMessage(error))
                }
            }
        }
    }
}

/*
 * Base view model that exposes an error-message LiveData and a loading-flag LiveData, and turns
 * CustomError values into text for the user. Both setters post their values, so subclasses can
 * call them from background threads, and posting an error also ends loading.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.CustomError

open class BaseViewModel : ViewModel() {
    private val _error by lazy { MutableLiveData<String>() }
    val error = _error
    private val _loading by lazy { MutableLiveData<Boolean>() }
    val loading = _loading

    fun showError(error: String) {
        setLoading(false)
        _error.postValue(error)
    }
    fun setLoading(isLoading: Boolean){
        _loading.postValue(isLoading)
    }

    fun showLoading(isLoading: Boolean) = setLoading(isLoading)

    /**
     * The JVM name avoids a signature clash, since this extension and the member below would both
     * compile to mapErrorToMessage(CustomError).
     */
    @JvmName("mapErrorToMessageExt")
    fun CustomError.mapErrorToMessage(): String = mapErrorToMessage(this)

    open fun mapErrorToMessage(error: CustomError): String {
        // This when has no else branch, so a new CustomError subtype must get a branch here before
        // the code compiles.
        return when (error) {
            is CustomError.FakeSuccessfullyError -> error.message
            is CustomError.Server -> error.message
            CustomError.SocketTimeOutImplException -> "Timeout"
            CustomError.UnauthorisedException -> "Unauthorised"
            CustomError.NotFoundException -> "Not found"
            CustomError.Connectivity -> App.context.getString(R.string.no_conn_text)
            is CustomError.Unknown -> error.message ?: App.context
                .getString(R.string.synchronizing_error)
        }
    }
}

/*
 * Sends a password change through a registration use case on an IO coroutine and publishes the
 * returned user through userLiveData, with the loading flag set before the call. On success, the
 * server's user either seeds the LiveData or is merged into the user already held. On failure, the
 * error is turned into text and passed to showError. Server errors arrive as a JSON body:
 * parseServerErrors flattens its errors object into lines, and mapErrorToMessage falls back to the
 * base class when that body is not the expected JSON.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.usecase.UserRegistrationUseCase
import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.UserBO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordViewModel : BaseViewModel() {

    /**
     * Returns null when the body has no errors object or that object is JSON null. Otherwise it
     * returns one newline-prefixed line per reason, so a non-empty result always starts with a
     * newline; an errors object with none of the known keys gives an empty string. Throws
     * JSONException on malformed JSON or when a present key is not an array. Example:
     * {"errors":{"password":["is too short"]}} gives "\nPassword is too short".
     */
    fun parseServerErrors(errorMessage: String): String? {
        val errorsJson = JSONObject(errorMessage)
        var errorMessages: String? = null
        // A JSON null value stringifies as "null", so this comparison treats an explicit null like
        // a missing key; the same check guards each key below.
        if (errorsJson.has(errorsKey) && errorsJson[errorsKey].toString() != "null") {
            val errors = errorsJson.getJSONObject(errorsKey)
            val sb = StringBuilder()
            if (errors.has(emailKey) && errors[emailKey].toString() != "null") {
                val emailReasons = errors.getJSONArray(emailKey)
                val errorSize = emailReasons.length()
                for (index in 0 until errorSize) {
                    sb.append("\n").append(StringUtils.capitalize(emailKey))
                        .append(" ")
                        .append(emailReasons.getString(index))
                }
            }
            // Base reasons are appended without a field prefix, and because of the else-if,
            // password reasons are skipped whenever base reasons are present.
            if (errors.has(baseKey) && errors[baseKey].toString() != "null") {
                val emailReasons = errors.getJSONArray(baseKey)
                val errorSize = emailReasons.length()
                for (index in 0 until errorSize) {
                    sb.append("\n")
                        .append(emailReasons.getString(index))
                }
            } else if (errors.has(passwordKey) && errors[passwordKey].toString() != "null") {
                val emailReasons = errors.getJSONArray(passwordKey)
                val errorSize = emailReasons.length()
                for (index in 0 until errorSize) {
                    sb.append("\n").append(StringUtils.capitalize(passwordKey))
                        .append(" ")
                        .append(emailReasons.getString(index))
                }
            }
            if (errors.has(nicknameKey) && errors[nicknameKey].toString() != "null") {
                val emailReasons = errors.getJSONArray(nicknameKey)
                val errorSize = emailReasons.length()
                for (index in 0 until errorSize) {
                    sb.append("\n").append(StringUtils.capitalize(nicknameKey))
                        .append(" ")
                        .append(emailReasons.getString(index))
                }
            }
            if (errors.has(codeKey) && errors[codeKey].toString() != "null") {
                val emailReasons = errors.getJSONArray(codeKey)
                val errorSize = emailReasons.length()
                for (index in 0 until errorSize) {
                    sb.append("\n").append(StringUtils.capitalize(codeKey))
                        .append(" ")
                        .append(emailReasons.getString(index))
                }
            }
            errorMessages = sb.toString()
        }
        return errorMessages
    }

    override fun mapErrorToMessage(customError: CustomError): String {
        return when (customError) {
            is CustomError.Server -> try {
                // A null parse result, meaning no errors object, becomes an empty message; any
                // JSONException from parsing drops to the base mapping instead.
                parseServerErrors(customError.message)?.toString() ?: ""
            } catch (e: JSONException) {
                super.mapErrorToMessage(customError)
            }
            else -> super.mapErrorToMessage(customError)
        }
    }

    fun changePassword(id: String, currentPassword: String, password: String, passwordConfirmation: String) {
        // Runs on the IO dispatcher, which is why results are published with postValue rather than
        // set directly.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)

            val updatedUserReponse = updateUserUseCase.register(
                id,
                null,
                password,
                currentPassword,
                passwordConfirmation,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )

            when (updatedUserReponse) {
                is Result.Success -> {
                    val user = updatedUserReponse.data
                    setLoading(false)
                    if (user != null) {
                        // When nothing is held yet, the server user is posted as is; otherwise the
                        // held instance is merged with it in place and reposted so observers are
                        // notified.
                        when (userLiveData.value) {
                            null -> {
                                userLiveData.postValue(user)
                            }
                            else -> {
                                val updatedUser = userLiveData.value!!
                                updatedUser.merge(user)
                                userLiveData.postValue(updatedUser)
                            }
                        }
                    }
                }

                is Result.Error -> {
                    val customError = updatedUserReponse.error
                    when (customError) {
                        is CustomError.Server -> {
                            showError(mapErrorToMessage(customError))

                        }
                        else -> {
                            showError(mapErrorToMessage(customError))
                        }
                    }
                }
            }
        }
    }

    private val updateUserUseCase: UserRegistrationUseCase = UserRegistrationUseCase()
    /**
     * userLiveData and user expose the same lazily created instance, so observers of either see
     * the same updates.
     */
    private val userLazy = lazy { MutableLiveData<UserBO>() }
    val userLiveData: MutableLiveData<UserBO> get() = userLazy.value
    val user: MutableLiveData<UserBO> = userLiveData

    private val emailKey = "email"
    private val nicknameKey = "nickname"
    private val codeKey = "code"
    private val errorsKey = "errors"
    private val baseKey = "base"
    private val passwordKey = "password"
}

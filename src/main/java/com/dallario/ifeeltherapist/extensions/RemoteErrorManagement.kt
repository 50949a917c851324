package com.dallario.ifeeltherapist.extensions

import com.dallario.ifeeltherapist.domain.CustomError
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONException
import org.json.JSONObject
import result.Result
import retrofit2.HttpException
import retrofit2.Response
import util.isTrue

object RemoteErrorManagement {

    /**
     * Performs a safe API call and maps the response to a desired result.
     * Catches and handles any exceptions, returning a Result object that represents either success or failure.
     *
     * @param apiCall The original suspending API call (Retrofit).
     * @param mapper Mapping function to convert raw DTO into a meaningful domain model.
     * @return A Result containing either the mapped result or a CustomError.
     */
    suspend inline fun <DTO : Any, RESULT_BO> safeCall(
        noinline apiCall: suspend () -> Response<DTO>,
        noinline mapper: (DTO) -> RESULT_BO
    ): Result<CustomError, RESULT_BO> = executeSafeCall(apiCall, mapper) { null }

    /**
     * Extracts a clean error message from a raw response string.
     * It attempts to parse the string as JSON and retrieve the 'error' or 'errors' field.
     * If parsing fails, the original string is returned.
     */
    @PublishedApi
    internal fun extractErrorMessage(str: String): String {
        // If str is not JSON at all, JSONObject throws JSONException, so plain-text bodies fall
        // through both attempts and are returned unchanged.
        return try {
            JSONObject(str).getString("error")
        } catch (e: JSONException) {
            try {
                JSONObject(str).getString("errors")
            } catch (e: JSONException) {
                str
            }
        }
    }

    /**
     * Allows you to inject a function that analyzes the response and returns an error message if needed.
     */
    @PublishedApi
    internal suspend inline fun <DTO : Any, RESULT_BO> executeSafeCall(
        noinline apiCall: suspend () -> Response<DTO>,
        noinline mapper: (DTO) -> RESULT_BO,
        noinline errorMapper: (DTO) -> String?
    ): Result<CustomError, RESULT_BO> {
        return try {
            val response = apiCall.invoke()
            val body = response.body()
            val errorBody = response.errorBody()

            // The branches are tried in order. A successful response with a null body, or a failed
            // one with no error body, reaches the final branch and is classified only by its HTTP
            // code.
            when {
                response.isSuccessful && body != null -> {
                    // A 2xx response can still carry an error in its payload. A non-blank message
                    // from errorMapper turns it into FakeSuccessfullyError. safeCall passes { null
                    // }, so its calls never take this path.
                    val errorMessage = errorMapper.invoke(body)
                    if (isTrue(errorMessage?.isNotBlank()))
                        Result.Error(CustomError.FakeSuccessfullyError(extractErrorMessage(errorMessage.toString())))
                    else
                        Result.Success(mapper.invoke(body))
                }

                errorBody != null -> {
                    Result.Error(
                        CustomError.Server(
                            response.raw().code,
                            extractErrorMessage(errorBody.string())
                        )
                    )
                }

                else -> {
                    Result.Error(CustomError.Connectivity.handleCode(response.raw().code))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(e.toCustomError())
        }
    }

    /**
     * Converts general Throwable exceptions into specific CustomErrors.
     *
     * @return An appropriate CustomError subtype.
     */
    @PublishedApi
    internal fun Throwable.toCustomError(): CustomError {
        // SocketTimeoutException is a subclass of IOException, so it must be matched first or
        // timeouts would be reported as Connectivity.
        return when (this) {
            is SocketTimeoutException -> CustomError.SocketTimeOutImplException
            is IOException -> CustomError.Connectivity
            is HttpException -> CustomError.Server(this.code(), this.message())
            else -> CustomError.Unknown(this.message)
        }
    }
}

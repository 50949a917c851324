/*
 * Logs a user in remotely by wrapping the email and password in nested request DTOs, sending them
 * through a Retrofit service, and passing the LoginResultDTO to
 * RemoteErrorManagement.executeSafeCall with mappers for the token and the error.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import result.Result
import com.dallario.ifeeltherapist.data.remote.model.user.body.InnerUserBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.RequestBodyUserDTO
import com.dallario.ifeeltherapist.data.remote.model.user.response.LoginResultDTO
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import app.util.ServerConfig
import service.TokenApi
import network.RetrofitClients
import com.dallario.ifeeltherapist.logic.user.UserService

class UserLoginRemoteDataSourceImpl : TokenApi {
    /**
     * Built once per instance against the base URL from ServerConfig.
     */
    val userService = RetrofitClients.getClient(false, null, null,
        ServerConfig.baseUrl()).create(UserService::class.java)

    /**
     * When the response has no data or no authToken, the token mapper returns an empty string
     * rather than an error.
     */
    override suspend fun loginUser(
        email: String,
        password: String
    ): Result<CustomError, String> = RemoteErrorManagement.executeSafeCall(
        { userService.loginUser(
            RequestBodyUserDTO(InnerUserBodyDTO(email = email, password = password)))
        },
        { result: LoginResultDTO ->
            result.data?.authToken ?: "" },
        { result: LoginResultDTO ->
            result.error }
    )
}

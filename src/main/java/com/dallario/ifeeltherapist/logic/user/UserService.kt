package com.dallario.ifeeltherapist.logic.user

import com.dallario.ifeeltherapist.data.remote.model.success.SuccessResultDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.RequestBodyUserDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UpdateUserBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UserEmailBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UserTokenPasswordBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.response.LoginResultDTO
import com.dallario.ifeeltherapist.data.remote.model.user.response.UserDTO
import com.dallario.ifeeltherapist.data.remote.model.user.response.UserResultDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The therapist's own account: log in and out, profile, password and unlock. */
interface UserService {

    @POST("/api/v2/users/sign_in")
    suspend fun loginUser(@Body body: RequestBodyUserDTO): Response<LoginResultDTO>

    /** Logs the current session out. */
    @DELETE("/api/v2/users/sign_out")
    suspend fun logout(): Response<SuccessResultDTO>

    /** Unlocks a locked account with the token from the e-mail link. */
    @GET("/api/v2/users/unlock")
    suspend fun unlock(@Query("unlock_token") unlockToken: String): Response<SuccessResultDTO>

    @GET("/api/v2/users/me")
    suspend fun fetchUser(
        @Query("timezone") timezone: String,
        @Query("platform") platform: String
    ): Response<UserResultDTO>

    @POST("/api/v2/users/password")
    suspend fun lostPassword(@Body body: UserEmailBodyDTO): Response<SuccessResultDTO>

    @PUT("/api/v2/users/password")
    suspend fun recoverPassword(@Body body: UserTokenPasswordBodyDTO): Response<SuccessResultDTO>

    @PUT("/api/v2/users/{id}")
    suspend fun updateUser(@Path("id") userId: String, @Body body: UpdateUserBodyDTO): Response<UserDTO>
}

package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.user.body.UpdateUserBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UserEmailBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UserTokenPasswordBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.toModel
import com.dallario.ifeeltherapist.extensions.safeCall
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import service.UserApi
import service.UserService
import app.util.CommonUtils
import app.util.ServerConfig

class UserRemoteDataSourceImpl : UserApi {

    // Client without authentication, pointed at the services URL
    private val userService: UserService =
        RetrofitClients.getClient(
            false,
            serverUrl = ServerConfig.instance.servicesUrl
            ).create(UserService::class.java)

    // Client authenticated with the stored token and user name
    private val userServiceWithTokenAndUser: UserService =
        AuthLogic.instance.let {
            // The token and user name are read once, when this instance is created, so a later
            // login or token change needs a new instance. This client passes no serverUrl, so it
            // uses whatever base URL getClient defaults to.
            RetrofitClients.getClient(
                true, it.getToken(App.accessor.instance),
                it.getUserName(App.accessor.instance)
            ).create(UserService::class.java)
        }

    override suspend fun logoutUser() = safeCall(
        apiCall = {
            userServiceWithTokenAndUser.fetchCurrentUser()
        },
        success =  {
            CommonUtils.isTrue(it.success)
        }
    )

    override suspend fun unlocks(unlockToken: String) = safeCall(
        apiCall = {
            userService.logout(unlockToken)
        },
        success =  {
            CommonUtils.isTrue(it.success)
        }
    )

    /**
     * The result is null when the response carries no user. The platform is always sent as
     * "android".
     */
    override suspend fun getMyUser(timezone: String) = safeCall(
        apiCall = {
            userServiceWithTokenAndUser.fetchUser(timezone, "android")
        },
        success =  {
            it.user?.toModel()
        }
    )


    override suspend fun lostPassword(email: String) =  safeCall(
        apiCall = {
            userServiceWithTokenAndUser.lostPassword(UserEmailBodyDTO(email))
        },
        success =  {
            CommonUtils.isTrue(it.success)
        }
    )


    /**
     * The success block returns Unit, so the response body is discarded and the caller gets no
     * data back.
     */
    override suspend fun recoverPassword(token: String, password: String, passwordConfirmation: String) = safeCall(
        apiCall = {
            userServiceWithTokenAndUser.recoverPassword(UserTokenPasswordBodyDTO(token, password, passwordConfirmation))
        },
        success =  {
        }
    )

    /**
     * Every optional field goes into the body as given, including nulls. The result is the
     * response mapped with toModel().
     */
    override suspend fun updateUser(
        userId: String,
        email: String?,
        password: String?,
        currentPassword: String?,
        passwordConfirmation: String?,
        nickname: String?,
        phone: String?,
        locale: String?,
        onesignal: String?,
        ratingDate: String?,
        renewalDate: String?,
        matchMessageEn: String?,
        matchMessageEs: String?
    ) = safeCall(
        apiCall = {
            val dto = UpdateUserBodyDTO(
                password = password,
                email = email,
                passwordConfirmation = passwordConfirmation,
                currentPassword = currentPassword,
                nickname = nickname,
                phone = phone,
                locale = locale,
                onesignal = onesignal,
                ratingDate = ratingDate,
                renewalDate = renewalDate,
                matchMessageEn = matchMessageEn,
                matchMessageEs = matchMessageEs
            )
            userServiceWithTokenAndUser.updateUser(userId, dto)
        },
        success =  {
            it.toModel()
        }
    )
}

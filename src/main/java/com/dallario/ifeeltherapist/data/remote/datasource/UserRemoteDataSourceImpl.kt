package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.user.body.UpdateUserBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UserEmailBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.body.UserTokenPasswordBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.user.toModel
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement.safeCall
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import service.UserApi
import com.dallario.ifeeltherapist.logic.user.UserService
import app.util.CommonUtils
import app.util.ServerConfig

class UserRemoteDataSourceImpl : UserApi {

    // Client without authentication, pointed at the services URL
    private val userService: UserService =
        RetrofitClients.getClient(
            false, null, null,
            ServerConfig.instance.servicesUrl
            ).create(UserService::class.java)

    // Client authenticated with the stored token and user name
    private val userServiceWithTokenAndUser: UserService by lazy {
        AuthLogic.instance.let {
            // The token and user name are read once, at the first authenticated call, so a login
            // made after this instance was created is used, but a later token change needs a new
            // instance. This client passes no serverUrl, so it uses whatever base URL getClient
            // defaults to.
            RetrofitClients.getClient(
                true, it.getToken(App.accessor.instance),
                it.getUserName(App.accessor.instance), null
            ).create(UserService::class.java)
        }
    }

    override suspend fun logoutUser() = safeCall(
        {
            userServiceWithTokenAndUser.logout()
        },
        {
            CommonUtils.isTrue(it.success)
        }
    )

    override suspend fun unlocks(unlockToken: String) = safeCall(
        {
            userService.unlock(unlockToken)
        },
        {
            CommonUtils.isTrue(it.success)
        }
    )

    /**
     * The result is null when the response carries no user. The platform is always sent as
     * "android".
     */
    override suspend fun getMyUser(timezone: String) = safeCall(
        {
            userServiceWithTokenAndUser.fetchUser(timezone, "android")
        },
        {
            it.user?.toModel()
        }
    )


    override suspend fun lostPassword(email: String) =  safeCall(
        {
            userServiceWithTokenAndUser.lostPassword(UserEmailBodyDTO(email))
        },
        {
            CommonUtils.isTrue(it.success)
        }
    )


    /**
     * The success block returns Unit, so the response body is discarded and the caller gets no
     * data back.
     */
    override suspend fun recoverPassword(token: String, password: String, passwordConfirmation: String) = safeCall(
        {
            userServiceWithTokenAndUser.recoverPassword(UserTokenPasswordBodyDTO(token, password, passwordConfirmation))
        },
        {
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
        {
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
        {
            it.toModel()
        }
    )
}

package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.startup.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.StartupResultBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.other.OtherService
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import result.Result
import network.RetrofitClients
import service.StartupApi

class OtherRemoteDataSourceImpl : StartupApi {

    /**
     * Token and user name are read once, at the first call, so a sign-in made after this instance
     * was built is used, but later credentials need a new instance.
     */
    private val otherService by lazy {
        AuthLogic.instance.run {
            RetrofitClients.getClient(true, token(App.context), userName(App.context), null)
                .create(OtherService::class.java)
        }
    }

    override suspend fun startup(): Result<CustomError, StartupResultBO> =
        RemoteErrorManagement.safeCall(
            { otherService.getStartupSettings() },
            { it.result.toModel() }
        )

    /**
     * The response body is ignored; success carries only Unit.
     */
    override suspend fun sendFirebaseToken(deviceId: String): Result<CustomError, Unit> =
        RemoteErrorManagement.safeCall(
            { otherService.sendFirebaseToken(deviceId) },
            {}
        )
}

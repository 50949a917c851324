/*
 * Sends a broadcast message through a Retrofit BroadcastService and reports success as a Result,
 * with failures mapped to CustomError by RemoteErrorManagement.safeCall.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.chat.BroadcastService
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import network.RetrofitClients
import result.Result
import service.ScheduleApi
import util.isTrue

class BroadcastRemoteDataSourceImpl: ScheduleApi {
    /**
     * Built once per instance, with the token and user name read at construction time.
     */
    private final val broadcastService: BroadcastService =
        RetrofitClients
            .getClient(true, AuthLogic.getInstance().getToken(App.accessor.getInstance()), AuthLogic.getInstance().getUserName(App.accessor.getInstance()), null)
            .create(BroadcastService::class.java)

    /**
     * The three arguments go unchanged into the DTO; the response's success flag, passed through
     * isTrue, becomes the Boolean.
     */
    override suspend fun submitSchedule(ids: IntArray?, body: String?, patients: String?): Result<CustomError, Boolean> = RemoteErrorManagement.safeCall(
        { broadcastService.sendBroadcast(BroadcastService.BroadcastMessageBodyDTO(ids, body, patients)) },
        { data -> data.success.isTrue() }
    )
}

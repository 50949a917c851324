/*
 * Reads and writes video sessions through an authenticated Retrofit service, returning each
 * outcome as a Result of CustomError or a domain value. Read methods give
 * RemoteErrorManagement.safeCall a request lambda and a mapper from response DTO to domain
 * objects. Create and update use executeSafeCall, which also takes a lambda that picks out the
 * response's errors. The service is built once per instance, so it keeps the token and user name
 * stored at construction.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.patient.toModel
import com.dallario.ifeeltherapist.data.remote.model.video.BodyCreateVideoSessionDTO
import com.dallario.ifeeltherapist.data.remote.model.video.BodyUpdateVideoSession
import com.dallario.ifeeltherapist.data.remote.model.video.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.domain.videosession.VideoSessionsResultBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import service.VideoSessionApi
import network.RetrofitClients
import app.remote.api.VideoSessionApi as VideoSessionService
import app.util.CommonUtils
import result.Result

class VideoSessionRemoteDataSourceImpl : VideoSessionApi {
    // Authenticated Retrofit service built from the stored credentials
    private val videoSessionService: VideoSessionService =
        RetrofitClients.getClient(
            true,
            AuthLogic.Holder.instance.getToken(App.getAppContext()),
            AuthLogic.Holder.instance.getUserName(App.getAppContext()),
            null
        ).create(
            VideoSessionService::class.java
        )

    override suspend fun getVideoSession(videoSessionId: String): Result<CustomError, VideoSessionBO> {
        return RemoteErrorManagement.safeCall(
            {
                videoSessionService.getVideoSession(videoSessionId)
            },
            {
                // The mapper unwraps the nested videoSession. Its toModel result is nullable, and
                // the !! assertion throws a NullPointerException from inside the mapper when that
                // result is null.
                it.videoSession.toModel()!!
            }
        )
    }

    override suspend fun getActiveVideoSessions(): Result<CustomError, VideoSessionsResultBO> {
        return RemoteErrorManagement.safeCall(
            {
                videoSessionService.getActiveVideoSessions()
            },
            {
                it.toModel()
            }
        )
    }

    override suspend fun getInactiveVideoSessions(page: String): Result<CustomError, VideoSessionsResultBO> {
        return RemoteErrorManagement.safeCall(
            {
                // The page value goes to the service exactly as given, with no parsing or range
                // check here.
                videoSessionService.getInactiveVideoSessions(page)
            },
            {
                it.toModel()
            }
        )
    }

    override suspend fun getVideoSessionPatients(): Result<CustomError, List<PatientBO>> {
        return RemoteErrorManagement.safeCall(
            {
                videoSessionService.getPatients()
            },
            {
                // A missing patients list yields an empty list, and patients whose toModel returns
                // null are dropped. For example, three DTOs with one unmappable give a list of
                // two.
                it.patients?.map { p ->
                    p.toModel()
                }?.filterNotNull() ?: emptyList()
            }
        )

    }

    override suspend fun createVideoSession(
        validated: Boolean,
        validatedStatus: Int,
        duration: String,
        startTime: String,
        comment: String,
        patientId: Int,
        therapistId: Int
    ): Result<CustomError, Boolean> {
        return RemoteErrorManagement.executeSafeCall(
            {
                // The request body is built inside the call lambda, so it is only created when
                // executeSafeCall runs the request. Arguments are passed by position and must keep
                // the constructor's order.
                val body = BodyCreateVideoSessionDTO(
                    validated,
                    validatedStatus,
                    duration,
                    startTime,
                    comment,
                    patientId,
                    therapistId
                )
                videoSessionService.createVideoSession(body)
            },
            {
                // The Boolean result is the response's success field passed through
                // CommonUtils.isTrue, and the third lambda supplies the response's errors to
                // executeSafeCall.
                CommonUtils.isTrue(it.success)
            },
            {
                it.errors
            }
        )
    }

    /**
     * Unlike createVideoSession, duration is an Int here, and the session id goes to the service
     * separately from the body.
     */
    override suspend fun updateVideoSession(
        videoSessionId: String,
        validated: Boolean,
        validatedStatus: Int,
        startTime: String,
        duration: Int
    ): Result<CustomError, Boolean> {
        return RemoteErrorManagement.executeSafeCall(
            {
                val body = BodyUpdateVideoSession(validated, validatedStatus, startTime, duration)
                videoSessionService.updateVideoSession(videoSessionId, body)
            },
            {
                CommonUtils.isTrue(it.success)
            },
            {
                it.errors
            }
        )
    }
}

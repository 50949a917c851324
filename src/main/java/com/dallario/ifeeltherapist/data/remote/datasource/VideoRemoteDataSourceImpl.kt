package com.dallario.ifeeltherapist.data.remote.datasource

import network.RetrofitClients
import util.isTrue
import util.isTrueString
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.CreateScheduledVideoCallBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.DeleteVideoCallBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.FinishVideoBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.PostVideoBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.StartScheduledBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.body.UpdateScheduledVideoCallBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallResultBO
import com.dallario.ifeeltherapist.domain.videocall.VideoCallResultBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import datasource.VideoRemoteDataSource
import result.Result
import service.VideoCallApi

class VideoRemoteDataSourceImpl : VideoRemoteDataSource {
    /**
     * Built once when this source is created, so the token and user name read here stay fixed for
     * its lifetime; a later login or token change is not seen by this instance.
     */
    private val videoService: VideoCallApi =
        RetrofitClients.getClient(
            hasToken = true,
            authToken = AuthLogic.instance.getToken(App.accessor.instance),
            staticToken = AuthLogic.instance.getUserName(App.accessor.instance),
            null
        ).create(VideoCallApi::class.java)

    override suspend fun requestVideoCall(topic: String, duration: Int): Result<CustomError, RequestVideoCallResultBO> {
        // The data is mapped and kept even when success is false, so callers should check success
        // before using it.
        return RemoteErrorManagement.safeCall(call = { videoService.startZoomMeeting(topic, duration) }, transform = {
            RequestVideoCallResultBO(
                success = it.success.isTrue(), data = it.toModel()
            )
        })
    }

    override suspend fun getZoomSignature(): Result<CustomError, GetZoomSignatureBO> {
        return RemoteErrorManagement.executeSafeCall(
            call = { videoService.getZoomSignature() },
            transform = { signature -> signature.toModel() },
            errorExtractor = { it.errors })
    }

    override suspend fun updateScheduledVideoCall(
        videoCallId: String,
        meetingId: String?,
        topic: String,
        duration: Int,
        startTime: String
    ): Result<CustomError, VideoCallResultBO> {

        return RemoteErrorManagement.executeSafeCall(
            call = {
                videoService.updateScheduledVideoCall(videoCallId, UpdateScheduledVideoCallBodyDTO(meetingId = meetingId, topic = topic, duration = duration, startTime = startTime))
            },
            transform = { it.toModel() },
            errorExtractor = { it.errors }
        )
    }

    override suspend fun createScheduledVideoCall(
        meetingId: Long?,
        topic: String,
        conversationId: String,
        duration: Int,
        startTime: String
    ): Result<CustomError, Boolean> {
        // A reply that passes error handling can still give false here, since the result comes
        // from the body's success flag.
        return RemoteErrorManagement.executeSafeCall(
            call = { videoService.createScheduledVideoCall(CreateScheduledVideoCallBodyDTO(meetingId, topic, conversationId, duration, startTime)) },
            transform = { it.success.isTrue() },
            errorExtractor = { it.errors }
        )
    }

    override suspend fun startScheduledVideoCall(
        videoCallId: String,
        meetingId: String,
        meetingPassword: String,
        status: Boolean
    ): Result<CustomError, VideoCallResultBO> {
        // The status flag goes out as the body's close field.
        return RemoteErrorManagement.executeSafeCall(
            call = {
                videoService.startScheduledVideoCall(
                    videoCallId,
                    StartScheduledBodyDTO(meetingId = meetingId, meetingPassword = meetingPassword, close = status)
                )
            },
            transform = { it.toModel() },
            errorExtractor = { it.errors }
        )
    }

    override suspend fun getVideoCall(videoCallId: String): Result<CustomError, VideocallBO> {
        // Only the nested videoCall is mapped; the rest of the response is dropped.
        return RemoteErrorManagement.safeCall(
            call = { videoService.getVideoCall(videoCallId) },
            transform = { it.videoCall.toModel() },
        )
    }

    override suspend fun postVideo(
        meetingId: String,
        meetingPassword: String,
        status: Boolean,
        conversationId: String
    ): Result<CustomError, VideoCallResultBO> {
        // As with the scheduled start, status becomes the close field, sent with the meeting
        // credentials and the conversation.
        return RemoteErrorManagement.executeSafeCall(
            call = {
                videoService.createVideoCall(
                    PostVideoBodyDTO(meetingId = meetingId, meetingPassword = meetingPassword, close = status, conversationId = conversationId)
                )
            },
            transform = { it.toModel() },
            errorExtractor = { it.errors }
        )
    }

    override suspend fun finishVideo(videoCallId: String, status: Boolean): Result<CustomError, Boolean> {
        // Success here is read with isTrueString, unlike the isTrue checks above; a non-error
        // reply can still give false.
        return RemoteErrorManagement.safeCall(
            call = {
                videoService.finishVideoCall(videoCallId, FinishVideoBodyDTO(status))
            },
            transform = {
                it.success.isTrueString()
            }
        )
    }

    override suspend fun deleteVideoCall(videoCallId: Int): Result<CustomError, Boolean> {
        // The same id is sent both in the path and in the request body.
        val result = RemoteErrorManagement.safeCall(
            call = { videoService.deleteVideoCall(videoCallId, DeleteVideoCallBodyDTO(videoCallId)) },
            transform = { it.success.isTrueString() }
        )
        return result
    }
}

/*
 * Implements the video-call remote data source by sending each operation as one request through a
 * Retrofit VideoCallApi service and wrapping it in RemoteErrorManagement, so callers get a Result
 * holding either a CustomError or a mapped domain value. The service is built once per instance
 * from an authenticated client. Two wrapper styles appear: safeCall takes the request and a
 * mapper, while executeSafeCall also takes a third lambda that reads the response's errors.
 * Methods share no state beyond the service, so they can be called in any order.
 */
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
import app.remote.api.VideoCallApi
import result.Result
import service.VideoCallApi as VideoRemoteDataSource

class VideoRemoteDataSourceImpl : VideoRemoteDataSource {
    /**
     * The token and user name are read from AuthLogic only when this data source is constructed,
     * so requests keep these credentials until a new instance is made. The leading true and
     * trailing null go to getClient unchanged.
     */
    private val videoService: VideoCallApi =
        RetrofitClients.getClient(
            true,
            AuthLogic.Holder.instance.getToken(App.accessor.instance),
            AuthLogic.Holder.instance.getUserName(App.accessor.instance),
            null
        ).create(VideoCallApi::class.java)

    override suspend fun requestVideoCall(topic: String, duration: Int): Result<CustomError, RequestVideoCallResultBO> {
        // Both parts of the result come from the same reply: success is reduced to a Boolean with
        // isTrue, and the whole response is mapped to the video call model.
        return RemoteErrorManagement.safeCall({ videoService.startZoomMeeting(topic, duration) }, {
            RequestVideoCallResultBO(
                success = it.success.isTrue(), videoCall = it.toModel()
            )
        })
    }

    override suspend fun getZoomSignature(): Result<CustomError, GetZoomSignatureBO> {
        return RemoteErrorManagement.executeSafeCall(
            { videoService.getZoomSignature() },
            { signature -> signature.toModel() },
            { it.errors })
    }

    override suspend fun updateScheduledVideoCall(
        videoCallId: String,
        meetingId: String?,
        topic: String,
        duration: Int,
        startTime: String
    ): Result<CustomError, VideoCallResultBO> {

        return RemoteErrorManagement.executeSafeCall(
            {
                // The id in the path selects the call to change; meetingId may be null and is
                // placed in the body as given.
                videoService.updateScheduledVideoCall(videoCallId, UpdateScheduledVideoCallBodyDTO(meetingId = meetingId, topic = topic, duration = duration, startTime = startTime))
            },
            { it.toModel() },
            { it.errors }
        )
    }

    override suspend fun createScheduledVideoCall(
        meetingId: Long?,
        topic: String,
        conversationId: String,
        duration: Int,
        startTime: String
    ): Result<CustomError, Boolean> {
        // Only the server's success flag is returned, so the caller learns whether creation worked
        // but gets no call object back. meetingId is a nullable Long here, unlike the String ids
        // taken elsewhere.
        return RemoteErrorManagement.executeSafeCall(
            { videoService.createScheduledVideoCall(CreateScheduledVideoCallBodyDTO(meetingId, topic, conversationId, duration, startTime)) },
            { it.success.isTrue() },
            { it.errors }
        )
    }

    override suspend fun startScheduledVideoCall(
        videoCallId: String,
        meetingId: String,
        meetingPassword: String,
        status: Boolean
    ): Result<CustomError, VideoCallResultBO> {
        // The status flag goes out as the body's status field.
        return RemoteErrorManagement.executeSafeCall(
            {
                videoService.startScheduledVideoCall(
                    videoCallId,
                    StartScheduledBodyDTO(meetingId = meetingId, meetingPass = meetingPassword, status = status)
                )
            },
            { it.toModel() },
            { it.errors }
        )
    }

    override suspend fun getVideoCall(videoCallId: String): Result<CustomError, VideocallBO> {
        // The mapped model is forced non-null with !!, so a null from toModel throws a
        // NullPointerException inside this mapper.
        return RemoteErrorManagement.safeCall(
            { videoService.getVideoCall(videoCallId) },
            { it.videoCall.toModel()!! },
        )
    }

    override suspend fun postVideo(
        meetingId: String,
        meetingPassword: String,
        status: Boolean,
        conversationId: String
    ): Result<CustomError, VideoCallResultBO> {
        // As with the scheduled start, status becomes the status field, sent with the meeting
        // credentials and the conversation.
        return RemoteErrorManagement.executeSafeCall(
            {
                videoService.createVideoCall(
                    PostVideoBodyDTO(meetingId = meetingId, meetingPass = meetingPassword, status = status, conversationId = conversationId)
                )
            },
            { it.toModel() },
            { it.errors }
        )
    }

    override suspend fun finishVideo(videoCallId: String, status: Boolean): Result<CustomError, Boolean> {
        return RemoteErrorManagement.safeCall(
            {
                videoService.finishVideoCall(videoCallId, FinishVideoBodyDTO(status))
            },
            {
                // Here success is read with isTrueString, not the isTrue used by the create and
                // request methods.
                it.success.isTrueString()
            }
        )
    }

    override suspend fun deleteVideoCall(videoCallId: Int): Result<CustomError, Boolean> {
        // The same numeric id is sent twice, once in the path and once inside the body DTO, and
        // success is read with isTrueString as in finishVideo.
        val result = RemoteErrorManagement.safeCall(
            { videoService.deleteVideoCall(videoCallId, DeleteVideoCallBodyDTO(videoCallId)) },
            { it.success.isTrueString() }
        )
        return result
    }
}

/*
 * Converts nullable message DTOs from the remote layer into domain and chat display objects. In
 * the single-message mappers, an absent string becomes "" and an absent number becomes 0, while
 * flags go through CommonUtils.isTrue. Both MessageDTO mappers fill the same fields in parallel
 * and pass their nested video-call and call-data parts to the smaller toModel overloads. A change
 * to one message field therefore usually belongs in both. The paged mapper runs the MessageBO
 * mapper over each list item.
 */
package com.dallario.ifeeltherapist.data.remote.model.message

import app.util.CommonUtils
import com.dallario.ifeeltherapist.data.remote.model.message.response.MessageDTO
import com.dallario.ifeeltherapist.data.remote.model.message.response.MessageVideoCallDTO
import com.dallario.ifeeltherapist.data.remote.model.message.response.VideoCallDataDTO
import com.dallario.ifeeltherapist.domain.MessageBO
import com.dallario.ifeeltherapist.domain.MessagesPagedBO
import com.dallario.ifeeltherapist.domain.message.MessageVideoCallBO
import com.dallario.ifeeltherapist.domain.message.VideoCallDataBO
import com.dallario.ifeeltherapist.logic.chat.ChatService
import chat.ChatMessage
import chat.ChatMessageMapper

/**
 * A null receiver yields null rather than an empty ChatMessage. Media fields keep only the url of
 * the nested DTO, so a missing audio object and an audio object with a null url both give "". The
 * exercise part reaches ChatMessageMapper only when present, and layout falls back to 0.
 */
fun MessageDTO?.toChatMessageVO(): ChatMessage? {
    return this?.let {
        ChatMessage(
            id = this.id ?: "",
            body = this.body ?: "",
            uuid = this.uuid ?: "",
            createdAt = this.createdAt ?: "",
            senderId = this.senderId ?: "",
            readOn = this.readOn ?: "",
            isFavorite = CommonUtils.isTrue(this.isFavorite),
            audio = this.audio?.url ?: "",
            video = this.video?.url ?: "",
            file = this.file?.url ?: "",
            videoCall = this.videoCall?.toModel(),
            data = this.data?.toModel(),
            replyMessageBody = this.replyMessageBody ?: "",
            replyMessageUserId = this.replyMessageUserId ?: "",
            replyMessageName = this.replyMessageName ?: "",
            replyMessageDeleted = CommonUtils.isTrue(this.replyMessageDeleted),
            replyMessageId = this.replyMessageId ?: "",
            updated = CommonUtils.isTrue(this.updated),
            deleted = CommonUtils.isTrue(this.deleted),
            exercise = this.exercise?.let { ChatMessageMapper.toExerciseMessageVO(it) },
            layout = this.layout ?: 0
        )
    }
}

/**
 * A null receiver gives null. Each missing status or time becomes "", so callers cannot tell an
 * absent value from an empty one.
 */
fun VideoCallDataDTO?.toModel(): VideoCallDataBO? {
    return this?.let {
        VideoCallDataBO(
            status = this.status ?: "",
            originalStartTime = this.originalStartTime ?: "",
            startTime = this.startTime ?: ""
        )
    }
}

/**
 * A missing duration becomes 0. For example, a DTO with only startTime set gives duration=0 and
 * timeEnd="".
 */
fun MessageVideoCallDTO?.toModel(): MessageVideoCallBO? {
    return this?.let {
        MessageVideoCallBO(
            startTime = this.startTime ?: "",
            duration = this.duration ?: 0,
            timeEnd = this.timeEnd ?: ""
        )
    }
}

/**
 * Matches toChatMessageVO field for field except in naming: the media urls gain a Url suffix, and
 * layout is stored as typeOfMessage, still defaulting to 0.
 */
fun MessageDTO?.toModel(): MessageBO? {
    return this?.let {
        MessageBO(
            id = this.id ?: "",
            body = this.body ?: "",
            uuid = this.uuid ?: "",
            createdAt = this.createdAt ?: "",
            senderId = this.senderId ?: "",
            readOn = this.readOn ?: "",
            isFavorite = CommonUtils.isTrue(this.isFavorite),
            audioUrl = this.audio?.url ?: "",
            videoUrl = this.video?.url ?: "",
            fileUrl = this.file?.url ?: "",
            videoCall = this.videoCall?.toModel(),
            data = this.data?.toModel(),
            replyMessageBody = this.replyMessageBody ?: "",
            replyMessageUserId = this.replyMessageUserId ?: "",
            replyMessageName = this.replyMessageName ?: "",
            replyMessageDeleted = CommonUtils.isTrue(this.replyMessageDeleted),
            replyMessageId = this.replyMessageId ?: "",
            updated = CommonUtils.isTrue(this.updated),
            deleted = CommonUtils.isTrue(this.deleted),
            exercise = this.exercise?.let { ChatMessageMapper.toExerciseMessageVO(it) },
            typeOfMessage = this.layout ?: 0
        )
    }
}

/**
 * A null list gives an empty list, and null entries are dropped by mapNotNull. An absent page
 * becomes -1, e.g. page=null gives page=-1.
 */
fun ChatService.MessageListPagedDTO.toModel(): MessagesPagedBO {
    return MessagesPagedBO(
        messages = this.messages?.mapNotNull { it.toModel() } ?: emptyList(),
        page = this.page ?: -1
    )
}

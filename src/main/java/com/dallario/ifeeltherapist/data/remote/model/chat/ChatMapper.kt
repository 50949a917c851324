/*
 * Maps chat DTOs to domain objects, turning missing lists and strings into empty ones and passing
 * the flags through isTrue.
 */
package com.dallario.ifeeltherapist.data.remote.model.chat

import com.dallario.ifeeltherapist.data.remote.model.message.toModel
import com.dallario.ifeeltherapist.data.remote.model.message.response.MessageDTO
import com.dallario.ifeeltherapist.domain.conversation.ConversationBO
import com.dallario.ifeeltherapist.domain.conversation.MessageSentResultBO
import util.isTrue

/**
 * A null DTO or null message list gives an empty list, and messages whose toModel returns null are
 * dropped.
 */
internal fun ConversationDTO?.toModel(): ConversationBO {
    return ConversationBO(
        messages = this?.messages?.mapNotNull(MessageDTO::toModel) ?: emptyList(),
        supportOnline = isTrue(this?.supportOnline),
    )
}

/**
 * Unlike the conversation mapper, this one needs a non-null receiver. A null uuid or id becomes an
 * empty string.
 */
internal fun MessageResultDTO.toModel(): MessageSentResultBO {
    return MessageSentResultBO(
        success = isTrue(this.success),
        uuid = this.uuid.orEmpty(),
        id = this.id.orEmpty()
    )
}

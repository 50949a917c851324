/*
 * Holds a conversation's channel id with its last message body and date.
 */
package com.dallario.ifeeltherapist.domain.patient

data class ConversationWithTherapistBO(
        var lastMessageBody : String,
        var lastMessageDate : String,
        var channelId : String
)

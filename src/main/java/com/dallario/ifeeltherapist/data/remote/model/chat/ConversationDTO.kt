/*
 * Gson model of a conversation holding its messages and whether support is online, both typed
 * non-null.
 */
package com.dallario.ifeeltherapist.data.remote.model.chat

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.message.response.MessageDTO

@Keep
data class ConversationDTO(
    val messages: List<MessageDTO>,
    @SerializedName("support_online")
    val supportOnline: Boolean
)

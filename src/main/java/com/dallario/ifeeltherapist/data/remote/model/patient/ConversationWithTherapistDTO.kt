/*
 * Carries the last message body, its receipt date and the channel id of a patient's conversation
 * with the therapist, parsed by Gson.
 */
package com.dallario.ifeeltherapist.data.remote.model.patient

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ConversationWithTherapistDTO(
    @SerializedName("last_message_body")
    val lastMessageBody: String? = null,
    @SerializedName("last_message_received_on")
    val lastMessageDate: String? = null,
    @SerializedName("id")
    val channelId: String? = null,
)

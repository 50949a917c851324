/*
 * Request body sending a meeting's id, password and status flag tied to a conversation, with
 * snake_case keys set by SerializedName.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.body

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PostVideoBodyDTO (
    @SerializedName("meeting_id") val meetingId  : String,
    @SerializedName("meeting_pass") val meetingPass : String,
    val status : Boolean,
    @SerializedName("conversation_id") val conversationId : String
)

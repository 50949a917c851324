/*
 * Request body for creating a scheduled video call, sent as JSON through Gson.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.body

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming topic and duration, whose JSON keys come from their property
 * names.
 */
@Keep
data class CreateScheduledVideoCallBodyDTO(
    @SerializedName("meeting_id") val meetingId : Long?,
    val topic : String,
    @SerializedName("conversation_id") val conversationId : String,
    val duration : Int,
    @SerializedName("start_time") val startTime : String
)

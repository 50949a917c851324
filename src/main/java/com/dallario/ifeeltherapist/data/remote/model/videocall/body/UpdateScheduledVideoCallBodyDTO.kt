/*
 * Request body for rescheduling a video call. Unlike the create body, it has no conversation id
 * and its meeting id is a nullable string.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.body

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UpdateScheduledVideoCallBodyDTO (
    @SerializedName("meeting_id") val meetingId : String?,
    val topic : String,
    val duration : Int,
    @SerializedName("start_time") val startTime : String,
)

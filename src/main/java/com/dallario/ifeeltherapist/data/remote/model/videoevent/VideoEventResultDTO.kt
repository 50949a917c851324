/*
 * Top-level response body parsed by Gson: a success flag, the video_events list and an errors
 * string, each null when its key is absent.
 */
package com.dallario.ifeeltherapist.data.remote.model.videoevent

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class VideoEventResultDTO(
    val success: Boolean? = null,
    @SerializedName("video_events")
    val videoEvents: List<VideoEventDTO>? = null,
    val errors: String? = null
)

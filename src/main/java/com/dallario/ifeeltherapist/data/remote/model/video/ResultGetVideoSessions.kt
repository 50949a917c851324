/*
 * Response wrapper for many video sessions; each field is null when its key is absent.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultGetVideoSessions(
    val success: Boolean?,

    @SerializedName("video_sessions")
    val videoSessions: List<VideoSessionDTO>?
)

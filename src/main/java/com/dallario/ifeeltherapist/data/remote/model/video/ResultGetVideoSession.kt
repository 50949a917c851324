/*
 * Response wrapper holding one video session, null if the JSON lacks video_session.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultGetVideoSession(
    @SerializedName("video_session")
    val videoSession: VideoSessionDTO?
)

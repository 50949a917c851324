/*
 * Wraps a single video call found under the JSON key video_call.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VideoCallResultDTO(
    @SerializedName("video_call")
    val videoCall: VideoCallDTO?
)

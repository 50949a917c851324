/*
 * Video call reply that carries a success flag and error text next to the nested call object.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VideoCallResultWithErrorDTO (
    val success: Boolean? = null,
    @SerializedName("video_call")
    val videocall: VideoCallDTO? = null,
    val errors: String? = null
)

/*
 * Post-session response carrying a success flag, the returned session and errors text, each
 * possibly null.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultPostVideoSession(
    val success: Boolean?,

    @SerializedName("video_session")
    val videoSession: VideoSessionDTO?,

    val errors: String?
)

/*
 * Video call state from a message's data key: a status string plus original and current start
 * times as raw strings; only status is mutable.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

import com.google.gson.annotations.SerializedName

data class VideoCallDataDTO(
    @SerializedName("status_video_call")
    var status: String? = null,
    @SerializedName("original_start_time")
    val originalStartTime: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null
)

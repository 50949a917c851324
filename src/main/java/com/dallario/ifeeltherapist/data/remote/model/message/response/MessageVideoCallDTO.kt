/*
 * Video call timing from JSON: start and end as raw strings, duration as an integer.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

import com.google.gson.annotations.SerializedName

data class MessageVideoCallDTO(
    @SerializedName("start_time")
    val startTime: String? = null,
    val duration: Int? = null,
    @SerializedName("time_end")
    val timeEnd: String? = null
)

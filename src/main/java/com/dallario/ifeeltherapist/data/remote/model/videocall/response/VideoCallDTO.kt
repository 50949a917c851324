/*
 * One video call parsed by Gson, with JSON keys renamed onto Kotlin properties, such as nickname
 * into patientName.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VideoCallDTO (
    @Expose
    val id: Int? = null,
    @SerializedName("nickname")
    val patientName: String? = null,
    @SerializedName("meeting_id")
    val meetingId: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @Expose
    val status: String? = null
)

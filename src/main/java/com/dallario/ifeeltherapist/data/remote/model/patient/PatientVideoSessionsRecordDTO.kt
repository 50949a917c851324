/*
 * Holds a patient's video session counts and dates as parsed by Gson. The mapper turns nulls here
 * into zero or an empty list.
 */
package com.dallario.ifeeltherapist.data.remote.model.patient

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON key video_sessions fills monthVideoSessions.
 */
@Keep
data class PatientVideoSessionsRecordDTO(
    @SerializedName("video_sessions_length") val videoSessionsLength: Int? = null,
    @SerializedName("video_sessions") val monthVideoSessions: Int? = null,
    @SerializedName("video_sessions_dates") val videoSessionsDates: List<String>? = null
)

/*
 * Holds the video call data Gson parses for a patient. Every field is nullable and defaults to
 * null, so a key missing from the JSON leaves its field null.
 */
package com.dallario.ifeeltherapist.data.remote.model.patient

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming the fields Gson fills by reflection.
 */
@Keep
data class PatientVideoDTO(
    @Expose val id: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("meeting_id") val meetingId: String? = null,
    @SerializedName("type_of_video_call") val type: String? = null,
    @SerializedName("meeting_pass") val password: String? = null,
    @SerializedName("status") val status: Boolean? = null
)

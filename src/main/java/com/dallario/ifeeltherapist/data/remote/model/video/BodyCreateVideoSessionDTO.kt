/*
 * Request body for creating a video session; Gson writes SerializedName keys in snake_case and
 * other properties under their Kotlin names.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BodyCreateVideoSessionDTO(
    val validated: Boolean,
    @SerializedName("validated_status")
    val validatedStatus: Int,
    val duration: String,

    @SerializedName("start_time")
    val startTime: String,

    val comment: String,
    @SerializedName("patient_id")
    val patientId: Int,
    @SerializedName("therapist_id")
    val therapistId: Int
)

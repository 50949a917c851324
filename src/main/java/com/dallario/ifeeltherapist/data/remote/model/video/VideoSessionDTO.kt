/*
 * Video session as read from JSON; every property has a default, so a missing key leaves null or
 * false.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VideoSessionDTO(
    val id: Int? = null,
    @SerializedName("patient_id")
    val patientId: Int? = null,

    @Expose
    val comment: String? = null,

    @SerializedName("start_time")
    val startTime: String? = null,

    @SerializedName("validated_status")
    val platform: Int? = null,

    @Expose
    val validated: Boolean = false,

    @SerializedName("nickname")
    val patientName: String? = null,

    @SerializedName("conversation_id")
    val conversationId: String? = null
)

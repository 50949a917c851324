/*
 * Holds one video event as the server's JSON returns it, with Gson mapping snake_case keys onto
 * these properties. Every field defaults to null, so absent keys stay null until the mapper fills
 * them.
 */
package com.dallario.ifeeltherapist.data.remote.model.videoevent

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key nickname is stored in patientName.
 */
data class VideoEventDTO(
    @SerializedName("id_start")
    var idStart: Int? = null,
    @SerializedName("id_end")
    var idEnd: Int? = null,
    @SerializedName("patient_id")
    var patientId: Int? = null,
    @SerializedName("therapist_id")
    var therapistId: Int? = null,
    @SerializedName("start_time")
    var startTime: String? = null,
    @SerializedName("time_end")
    var timeEnd: String? = null,
    @SerializedName("nickname")
    var patientName: String? = null,
    @SerializedName("type_of_event")
    var typeOfEvent: String? = null,
    @SerializedName("type_of_event_enum")
    var typeOfEventEnum: String? = null,
    @Expose
    var status: String? = null
)

/*
 * Gson maps a video call request reply onto this class; each field is nullable and stays null when
 * its key is absent.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestVideoCallResultDTO (
    val success: Boolean? = null,
    val zak: String? = null,
    @SerializedName("meeting_id")
    val meetingId: String? = null,
    @SerializedName("zoom_account_id")
    val userId: String? = null
)

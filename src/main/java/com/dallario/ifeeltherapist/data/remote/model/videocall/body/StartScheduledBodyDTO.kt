/*
 * Like the post body but without a conversation id, and meeting id and password are sent as
 * strings.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.body

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class StartScheduledBodyDTO (
    @SerializedName("meeting_id")val meetingId : String,
    @SerializedName("meeting_pass")val meetingPass : String,
    val status : Boolean,
)

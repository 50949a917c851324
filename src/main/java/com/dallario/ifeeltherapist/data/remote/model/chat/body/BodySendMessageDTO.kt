/*
 * Holds the fields of one chat message as a data class for Gson to map to and from JSON. Annotated
 * properties take the snake_case key named in @SerializedName, and the rest use their own property
 * names.
 */
package com.dallario.ifeeltherapist.data.remote.model.chat.body

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BodySendMessageDTO(
    @SerializedName("conversation_id")
    val conversationId: String,
    val body: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_nickname")
    val userNickname: String,
    @SerializedName("patient_id")
    val patientId: String,
    @SerializedName("reader_id")
    val readerId: String,
    val channel: String,
    @SerializedName("received_on")
    val receivedOn: String,
    @SerializedName("therapist_id")
    val therapistId: String,
    val uuid: String,
    val layout: String,
    @SerializedName("channel_name")
    val channelName: String,
    val id: String,
    @SerializedName("original_message_id")
    val originalMessageId: String?,
    @SerializedName("exercise_id")
    val exerciseId:Int?,
    @SerializedName("podcast_id")
    val podcastId:Int?,
    @SerializedName("pill_id")
    val pillId:Int?,
    val locale: String?
)

/*
 * Holds one chat message parsed from JSON by Gson: text, sender, timestamps as raw strings, flags,
 * optional audio, video, file and video call parts, flattened reply fields and an attached
 * exercise. Every property is nullable with a null default, so a key missing from the payload
 * leaves that property null.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.exercise.ExerciseDTO

/**
 * JSON keys are renamed where needed, such as user_id into senderId and tool into exercise; layout
 * is the only var and has no key mapping.
 */
data class MessageDTO(
    @Expose
    val id: String? = null,
    val body: String? = null,
    val uuid: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("user_id")
    val senderId: String? = null,
    @SerializedName("read_on")
    val readOn: String? = null,
    @SerializedName("is_favorite")
    val isFavorite: Boolean? = null,
    val audio: AudioDTO? = null,
    @SerializedName("video_object")
    val video: VideoDTO? = null,
    val file: FileDTO? = null,
    @SerializedName("video_call")
    val videoCall: MessageVideoCallDTO? = null,
    val data: VideoCallDataDTO? = null,
    @SerializedName("reply_message_body")
    val replyMessageBody: String? = null,
    @SerializedName("reply_message_user_id")
    val replyMessageUserId: String? = null,
    @SerializedName("reply_message_name")
    val replyMessageName: String? = null,
    @SerializedName("reply_message_deleted")
    val replyMessageDeleted: Boolean? = null,
    @SerializedName("reply_message_id")
    val replyMessageId: String? = null,
    val updated: Boolean? = null,
    val deleted: Boolean? = null,
    @SerializedName("tool")
    val exercise: ExerciseDTO? = null,
    var layout: Int? = null
)

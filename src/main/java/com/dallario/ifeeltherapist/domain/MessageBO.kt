/*
 * Holds one chat message with its body, media links, reply details, read, favourite, edit and
 * delete flags, and optional video call and exercise payloads, identified by uuid.
 */
package com.dallario.ifeeltherapist.domain

import com.dallario.ifeeltherapist.domain.message.MessageVideoCallBO
import com.dallario.ifeeltherapist.domain.message.VideoCallDataBO

data class MessageBO(
    val id: String,
    val body: String,
    val uuid: String,
    val createdAt: String,
    val senderId: String,
    val readOn: String,
    val isFavorite: Boolean,
    val audioUrl: String,
    val videoUrl: String,
    val fileUrl: String,
    val videoCall: MessageVideoCallBO?,
    val data: VideoCallDataBO?,
    val replyMessageBody: String,
    val replyMessageUserId: String,
    val replyMessageName: String,
    val replyMessageDeleted: Boolean,
    val replyMessageId: String,
    val updated: Boolean,
    val deleted: Boolean,
    val exercise: ExerciseMessageVO?,
    var typeOfMessage: Int
) {
    // Messages are considered equal when they share the same uuid
    override fun equals(other: Any?): Boolean {
        return if(other is MessageBO) {
            other.uuid == uuid
        } else {
            false
        }
    }

    /**
     * Hashing only uuid keeps hashCode consistent with equals, so copies differing in body, flags
     * or the mutable typeOfMessage collapse to one entry in a HashSet or as a map key.
     */
    override fun hashCode(): Int {
        return uuid.hashCode()
    }
}
